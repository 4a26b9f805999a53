package com.fenvidor.focus.server.dashboard.request;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fenvidor.focus.server.dashboard.model.DemographicType;
import com.fenvidor.focus.server.dashboard.model.GraphType;
import com.fenvidor.focus.server.dashboard.model.TimeLine;
import com.fenvidor.focus.server.dataset.model.AssessmentChildCategory;
import com.fenvidor.focus.server.post.model.PostType;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The request DashboardController builds from a DatadashboardRequest. Its lists start empty
 * whether it is built, constructed or read from JSON.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetDataDashBoardRequest {
	/** The demographic lists start empty (not null), so a new request can be filled with add. */
	@Builder.Default
	private List<String> genders = new ArrayList<>();
	@Builder.Default
	private List<Integer> ages = new ArrayList<>();
	@Builder.Default
	private List<String> ethnicity = new ArrayList<>();
	@Builder.Default
	private List<Long> gradeIds = new ArrayList<>();
	@Builder.Default
	private List<Long> classIds = new ArrayList<>();
	/**
	 * These bound the period only while timeLine is null.
	 */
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
	/** The graph the dashboard asks for; DashboardController dispatches on it. */
	private GraphType graphType;
	/**
	 * The attribute a demographic graph is split on.
	 */
	private DemographicType demographicType;
	/** The part of relationship skills a graph covers (relationship-skills graphs only). */
	private AssessmentChildCategory assessmentChildCategory;
	private PostType postType;
	/** The lesson or post a graph is about; null: any. */
	private Long entity_id;
	/** The kind of test question a strand score counts; null: the stored total score. */
	private Long socio_emotional_test_question_type_id;
	private String ascOrDesc;
	/** The caller's current time, kept in the zone it was sent in; hourly graphs use that zone. */
	@JsonFormat(without = JsonFormat.Feature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE)
	private ZonedDateTime zonedDateTime;
	/** The caller's zone, in which day, week, month and year counts are taken. */
	private TimeZone timeZone;
	private boolean from_mobile;
}
