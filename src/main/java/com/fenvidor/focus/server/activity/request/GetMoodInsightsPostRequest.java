package com.fenvidor.focus.server.activity.request;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The moods these students chose before and after posts whose activity started between fromDate
 * and toDate, both included.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetMoodInsightsPostRequest {
	/**
	 * The students whose post activities are counted.
	 */
	private List<Long> student_ids;
	private Date fromDate;
	private Date toDate;
}
