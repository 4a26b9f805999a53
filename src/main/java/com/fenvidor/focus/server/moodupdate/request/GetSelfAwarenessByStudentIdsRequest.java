package com.fenvidor.focus.server.moodupdate.request;

import java.util.Date;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The mood updates of these students created between fromDate and toDate, both included.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetSelfAwarenessByStudentIdsRequest {
	/**
	 * A Set, so a student id sent twice is looked up once.
	 */
	private Set<Long> student_ids;
	private Date fromDate;
	private Date toDate;
}
