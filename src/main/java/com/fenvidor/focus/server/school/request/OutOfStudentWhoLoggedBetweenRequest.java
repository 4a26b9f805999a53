package com.fenvidor.focus.server.school.request;

import java.util.Date;
import java.util.TimeZone;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The school and the period; timeZone is an id such as "America/New_York".
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OutOfStudentWhoLoggedBetweenRequest {
	private long school_id;
	private Date fromDate;
	private Date toDate;
	/**
	 * Jackson reads the id string; an unknown id gives GMT rather than an error.
	 */
	private TimeZone timeZone;
}
