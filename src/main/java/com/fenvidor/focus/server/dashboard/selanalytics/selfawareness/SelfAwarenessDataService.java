/*
 * Declares the self-awareness dashboard queries. Most take a GetDataDashBoardRequest and return
 * either an untyped Object or ordered LinkedList results of mood insights and posts. A second
 * group works on data the caller already has: mood updates fetched by student ids and a date range
 * can be turned into mood occurrence counts.
 */
package com.fenvidor.focus.server.dashboard.selanalytics.selfawareness;

import com.fenvidor.focus.server.activity.dto.ActivityDTO;
import com.fenvidor.focus.server.dashboard.model.MoodInsight;
import com.fenvidor.focus.server.dashboard.model.MoodInsightPost;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.data.model.MoodOccurance;
import com.fenvidor.focus.server.data.model.SubMoodByStandardOccurrence;
import com.fenvidor.focus.server.moodupdate.entity.MoodUpdate;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public interface SelfAwarenessDataService {
	
	public Object getSelfReportingData(GetDataDashBoardRequest request);
	
	public Object getMoodUpdateDemographicComparisonGraphData(GetDataDashBoardRequest request);
	public Object getMoodAnalysisGraphData(GetDataDashBoardRequest request);

	public Object getMostAndLeastReportedData(GetDataDashBoardRequest request); 

	public Object getMoodAnalysisAndCompetencyScoreGraphData(GetDataDashBoardRequest request);
	
	public LinkedList<MoodInsight> getMoodInsight(GetDataDashBoardRequest request);
	
	public LinkedList<MoodInsight> getMoodInsightByInstructerId(GetDataDashBoardRequest request);

	public LinkedList<MoodInsightPost> getMoodInsightPost(GetDataDashBoardRequest request);
	public LinkedList<MoodInsightPost> getMoodInsightPostInstructor(GetDataDashBoardRequest request);
	/**
	 * Works on an explicit list of student ids and a from/end date pair rather than a dashboard
	 * request, so it can feed getMoodAnalysisByMoodUpdate directly.
	 */
	public List<MoodUpdate> getMoodUpdateByStudentIds(List<Long> studentIds, Date fromDate, Date endDate);
	
	
 	/**
 	 * Builds mood occurrence counts from mood updates; the flags sort them by count, highest first,
 	 * and count only the happiness-altitude moods.
 	 */
 	public LinkedList<MoodOccurance> getMoodAnalysisByMoodUpdate(
	List<MoodUpdate> moodUpdatesList ,
	boolean isSortData,
	boolean isHappinessAltitude);
	
	/**
	 * Builds the same kind of occurrence list as getMoodAnalysisByMoodUpdate with the same two
	 * flags, but its input is activity DTOs instead of mood update entities.
	 */
	public LinkedList<MoodOccurance> getMoodAnalysisByMoodUpdateAfter(
	List<ActivityDTO> activityDTOList ,
	boolean isSortData,
			  boolean isHappinessAltitude);
	
	public LinkedList<MoodInsightPost> getMoodInsightPostParent(GetDataDashBoardRequest request);
	
	/**
	 * Returns a LinkedHashMap, so callers can rely on the map's insertion order when rendering the
	 * entries.
	 */
	public LinkedHashMap<String,SubMoodByStandardOccurrence> getMoodBeforeAndMoodAfter(GetDataDashBoardRequest request);
	
	

}
