/*
 * The ids of an instructor and a student, passed to addInstructorForStudent; an id left unset is
 * 0.
 */
package com.fenvidor.focus.server.clever.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CleverInstructorAddRequest {
	private long instructor_id;
	private long student_id;
}
