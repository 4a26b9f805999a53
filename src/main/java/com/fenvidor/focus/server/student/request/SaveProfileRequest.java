/*
 * Holds every argument of StudentService.saveProfile, in the same order. All ids are primitive
 * longs, so an id left unset arrives as 0 rather than null. share_your_success defaults to false,
 * and date_of_birth is a java.sql.Date.
 */
package com.fenvidor.focus.server.student.request;

import java.sql.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SaveProfileRequest {
	private long student_id;
	private long school_id;
	private long avatar_id;
	private Date date_of_birth;
	private String gender;
	private String ethnicity;
	private long standard_id;
	private long instructor_id;
	private long parent_id;
	private boolean share_your_success;
}
