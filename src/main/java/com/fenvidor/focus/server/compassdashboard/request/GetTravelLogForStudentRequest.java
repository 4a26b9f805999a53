package com.fenvidor.focus.server.compassdashboard.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One page of a student's mood updates. sortBy is a column of mood_update (such as created_at);
 * orderBy "desc" sorts descending, anything else ascending. Left out, they give the first ten,
 * newest first.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetTravelLogForStudentRequest {
	/**
	 * A primitive, so a missing student_id is 0, not null.
	 */
	private long student_id;
	@Builder.Default
	private Integer pageNo = 0;
	@Builder.Default
	private Integer pageSize = 10;
	@Builder.Default
	private String sortBy = "created_at";
	@Builder.Default
	private String orderBy = "desc";
}
