/*
 * A mutable JSON body for the analytics endpoint; Lombok supplies the accessors, a builder and
 * both constructors.
 */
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
 * The body of POST /api/dashboard/get/socioEmotionalDataAnalytics: which graph, and the filters
 * and period it covers. DashboardController copies it into a GetDataDashBoardRequest. Lists left
 * out of the JSON stay empty.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DatadashboardRequest {
	private GraphType graphType;
	private DemographicType demographicType;
	private AssessmentChildCategory assessmentChildCategory;
	private PostType postType;
	private TimeLine timeLine;
	/**
	 * Long wrappers let an absent id stay null, unlike the primitive from_mobile, which defaults
	 * to false.
	 */
	private Long entity_id;
	private Long instructor_id;
	private Long parent_id;
	private Long socio_emotional_test_question_type_id;
	/**
	 * Builder.Default makes requests built with the builder also start with empty lists rather
	 * than null.
	 */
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
	 * Unlike the lists above, these two have no default and stay null when absent from the JSON.
	 */
	private List<String> mood_update_before;
	private List<String> mood_update_after;
	private Date fromDate;
	private Date toDate;
	private String ascOrDesc;
	/**
	 * Without ADJUST_DATES_TO_CONTEXT_TIME_ZONE, Jackson keeps the offset the client sent rather
	 * than converting to the mapper's zone. This preserves the caller's local hour.
	 */
	@JsonFormat(without = JsonFormat.Feature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE)
	private ZonedDateTime zonedDateTime;
	private TimeZone timeZone;
	private boolean from_mobile;
}
