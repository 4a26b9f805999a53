package com.fenvidor.focus.server.dashboard.service.stats;

import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;

/**
 * Time spent in the app (activity type 1), lesson video views (type 2) and post views (type 4),
 * computed from the activity rows in the request's time line, or else its dates, in the shapes
 * of UserStatsService: "en" always, "es" when the request is in Spanish. Times are minutes.
 */
public interface StatsService {

	/** Per student gender, age, ethnicity and grade: [daily, weekly, monthly, yearly] average minutes. */
	Object getTimeSpentByStudents(GetDataDashBoardRequest request);

	/** Per instructor grade: [daily, weekly, monthly, yearly] average minutes. */
	Object getTimeSpentByTeachers(GetDataDashBoardRequest request);

	/** Per selected gender, age, ethnicity and grade: minutes of each period of the time line. */
	Object getTimeSpentByDemographicsData(GetDataDashBoardRequest request);

	/** Per value of the request's demographic type: [minutes, percentage], then "Total". */
	Object getTimeSpentByDemographicData(GetDataDashBoardRequest request);

	/** Per instructor grade: minutes of each period of the time line. */
	Object getTimeSpentByGradesData(GetDataDashBoardRequest request);

	/** Per instructor grade: [minutes, percentage], then "Total". */
	Object getTimeSpentByGradeData(GetDataDashBoardRequest request);

	/** Per lesson video, most viewed first: [views, percentage], then "Total". */
	Object getVideoViewList(GetDataDashBoardRequest request);

	/** Per selected gender, age, ethnicity and grade: [lesson video views, percentage], then "Total". */
	Object getVideosDemographicData(GetDataDashBoardRequest request);

	/** Per post of the request's post type, most viewed first: [views, percentage], then "Total". */
	Object getPostArticleOrVideoViewList(GetDataDashBoardRequest request);

	/** Per selected gender, age, ethnicity and grade: [views of posts of the post type, percentage], then "Total". */
	Object getPostArticlesOrVideosDemographicData(GetDataDashBoardRequest request);

}
