package com.fenvidor.focus.server.dashboard.request;

import com.fenvidor.focus.server.dashboard.model.TimeLine;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetDataDashBoardRequest {
	private List<String> genders;
	private List<Integer> ages;
	private List<String> ethnicity;
	private List<Long> gradeIds;
	private List<Long> classIds;
	private Date fromDate;
	private Date toDate;
	/**
	 * The period a graph covers back from now; when set, activity queries that take a time line
	 * use it instead of fromDate and toDate.
	 */
	private TimeLine timeLine;
	/** Mood labels an activity's mood before (after) a post must be one of; empty: any. */
	private List<String> mood_update_before;
	private List<String> mood_update_after;
	/** The instructor, or parent, whose students' activities are read. */
	private Long instructor_id;
	private Long parent_id;
}
