/*
 * Instructor summary nested in StudentProfileWrapper: the id, first and last name, and
 * registration code.
 */
package com.fenvidor.focus.server.student.wrapper;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InstructorDetailWrapper {
	private long instructor_id;
	private String first_name;
	private String last_name;
	private String registration_code;
}
