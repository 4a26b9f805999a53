package com.fenvidor.focus.server.responsibledecisionmaking.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * from_date and to_date are days such as 2024-05-01; both days are included.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetByStudentIdAndFromDateAndToDateRequest {
	/**
	 * One student; the Ids request takes a set of students instead.
	 */
	private long student_id;
	private String from_date;
	private String to_date;
}
