package com.fenvidor.focus.server.dashboard.service.features;

import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;

/**
 * Which screens of the program are used most and least, and how each screen performs.
 */
public interface FeaturesService {

	/**
	 * Per selected gender, age, ethnicity and grade, and overall: the students' most and least used
	 * screen with its time.
	 */
	Object getByStudentsDemographicsData(GetDataDashBoardRequest request);

	/**
	 * Per selected grade, and overall: the instructors' most and least used screen with its time.
	 */
	Object getByTeachersGradesData(GetDataDashBoardRequest request);

	/**
	 * Per screen, in screen order: its visits, total time and average time between the request's
	 * dates.
	 */
	Object getPagePerformanceAnalyticsOrderByScreenId(GetDataDashBoardRequest request);

}
