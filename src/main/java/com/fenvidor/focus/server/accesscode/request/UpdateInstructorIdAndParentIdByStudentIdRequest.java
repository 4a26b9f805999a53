package com.fenvidor.focus.server.accesscode.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The ids the student's access code should point to; 0 means none.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UpdateInstructorIdAndParentIdByStudentIdRequest {
	private long student_id;
	/**
	 * Primitive, so a field missing from the JSON arrives as 0 and the service clears that link.
	 */
	private long instructor_id;
	private long parent_id;
}
