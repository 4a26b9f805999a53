package com.fenvidor.focus.server.school.service;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One page of a school's students, filtered by the parts of names, email (account username),
 * class name and instructor name that are given. sortBy is a column of student; orderBy "desc"
 * sorts descending, anything else ascending. Left out, they give the first ten by student_id.
 * /get/instructors/by/school reads only school_id.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetStudentsBySchoolRequest {
	private long school_id;
	private String first_name;
	private String last_name;
	private String email;
	private String class_name;
	private String instructor_name;
	/**
	 * Builder.Default makes the builder use these values too; otherwise built requests would leave
	 * them null.
	 */
	@Builder.Default
	private Integer pageNo = 0;
	@Builder.Default
	private Integer pageSize = 10;
	@Builder.Default
	private String sortBy = "student_id";
	@Builder.Default
	private String orderBy = "asc";
}
