/*
 * Request body naming a set of students and a from and to date.
 */
package com.fenvidor.focus.server.responsibledecisionmaking.request;

import java.util.Date;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetByStudentIdsAndFromDateAndToDateRequest {
	/**
	 * A set, so an id repeated in the JSON counts once.
	 */
	private Set<Long> student_ids;
	private Date from_date;
	private Date to_date;
}
