package com.fenvidor.focus.server.student.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A student row without its relations, read by StudentCoreRepositoryImpl from table student.
 * Ids are primitive: a NULL column reads as 0, and callers compare ids with ==.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentCoreDTO {
	private long student_id;
	private long account_id;
	private long standard_id;
	private long instructor_id;
	private long parent_id;
	private long avatar_id;
	private long school_id;
	private String first_name;
	private String last_name;
	/**
	 * The String fields keep a NULL column as null; only the ids and the two flags turn NULL into
	 * 0 or false.
	 */
	private String clever_id;
	/**
	 * Column is_verified; the JSON name is "verified", as for Student.
	 */
	private boolean verified;
	private String language;
	private boolean demo;
}
