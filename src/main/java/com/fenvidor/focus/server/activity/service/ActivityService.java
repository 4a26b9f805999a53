/*
 * Declares the activity queries the dashboards use: grouping activities into timeline buckets,
 * mood-insight activity lists chosen by a dashboard request, ids of students logged in over a date
 * range, total time spent, and mood-insight maps per student for a date range.
 */
package com.fenvidor.focus.server.activity.service;

import com.fenvidor.focus.server.activity.dto.ActivityDTO;
import com.fenvidor.focus.server.activity.entity.Activity;
import com.fenvidor.focus.server.dashboard.model.TimeLine;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.data.model.EmotionsByStandards;

import java.math.BigInteger;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

public interface ActivityService {

	/**
	 * Keys are String arrays, which compare by identity, so a lookup must use the very array the
	 * map holds; the LinkedHashMap keeps buckets in insertion order.
	 */
	LinkedHashMap<String[], List<ActivityDTO>> getActivityMapByTimeLine(TimeLine timeLine, List<ActivityDTO> activityList,
			String language);

	List<Activity> getMoodInsight(GetDataDashBoardRequest request);

	List<Activity> getMoodInsightByInstructerId(GetDataDashBoardRequest request);

	List<Activity> getMoodInsightPostByInstructerId(GetDataDashBoardRequest request);

	List<Activity> getMoodInsightPostByParentId(GetDataDashBoardRequest request);

	List<BigInteger> getLoggedInStudentsByStudentIdsBetweenFromDateAndToDateAndBetweenFromTimeAndToTime(List<Long> student_ids,
			String fromDate, String toDate, TimeZone timeZone);

	Long getTotalTimeSpent(List<ActivityDTO> activities);

	Activity getLstCreatedActivity();

	LinkedHashMap<String, Object> getMoodInsightsPostByStudentIdsAndBetweenFromDateAndToDate(List<Long> student_ids,
			Date fromDate, Date toDate, String language);

	LinkedHashMap<String, EmotionsByStandards> getMoodInsightsPostByStudentIdsAndBetweenFromDateAndToDate2(
			List<Long> student_ids, Date fromDate, Date toDate, String language);

}
