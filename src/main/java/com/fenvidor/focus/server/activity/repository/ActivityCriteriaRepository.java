/*
 * Declares activity queries that return rows as ActivityDTO, selected by a
 * GetDataDashBoardRequest, by student ids with a TimeLine or a date range, or by activity type and
 * entity ids.
 */
package com.fenvidor.focus.server.activity.repository;

import com.fenvidor.focus.server.activity.dto.ActivityDTO;
import com.fenvidor.focus.server.dashboard.model.TimeLine;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;

import java.util.Date;
import java.util.List;

/**
 * Activity queries built with the Criteria API (ActivityCriteriaRepositoryImpl).
 */
public interface ActivityCriteriaRepository {

	List<ActivityDTO> getAllStudentActivitiesByActivityType(GetDataDashBoardRequest request, Long activity_type_id);

	List<ActivityDTO> getAllInstructorActivitiesByActivityType(GetDataDashBoardRequest request, Long activity_type_id);

	List<ActivityDTO> getTimeSpentByStudentIds(List<Long> student_ids, TimeLine timeLine);

	/**
	 * Takes the student ids and both date bounds directly instead of a GetDataDashBoardRequest.
	 */
	List<ActivityDTO> getActivitiesByStudentIdsAndBetweenFromDateAndToDate(List<Long> student_ids, Date fromDate, Date toDate);

	List<ActivityDTO> getStudentActivitiesByActivityTypeIdAndEntityIdsAndStartDateTimeBetweenFormDateTimeAndToDateTime(
			Long activity_type_id, List<Long> post_ids, Date fromDate, Date toDate);

	List<ActivityDTO> getAllStudentActivitiesByActivityTypeIdAndEntityId(GetDataDashBoardRequest request, Long activity_type_id,
			Long entity_id);

	List<ActivityDTO> getMoodInsightPost(GetDataDashBoardRequest request);

	List<ActivityDTO> getMoodInsightPostByStudentIds(List<Long> student_ids, Date fromDate, Date toDate);

}
