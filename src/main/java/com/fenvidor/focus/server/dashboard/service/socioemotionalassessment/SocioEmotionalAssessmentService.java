package com.fenvidor.focus.server.dashboard.service.socioemotionalassessment;

import com.fenvidor.focus.server.dashboard.model.LabelAndValue;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Graphs of the students' social-emotional test scores over time.
 */
public interface SocioEmotionalAssessmentService {

	/**
	 * "en" (and "es" in Spanish): the average score of each period of the request's time line, for
	 * the students matching its filters.
	 */
	LinkedHashMap<String, List<LabelAndValue>> getSELStrandsGraphData(GetDataDashBoardRequest request);

	/**
	 * One score series per value of the first demographic the request selects.
	 */
	Object getSingleDemographicComparisonGraphData(GetDataDashBoardRequest request);

	/**
	 * One score series per demographic the request selects.
	 */
	Object getDemographicComparisonGraphData(GetDataDashBoardRequest request);

	/**
	 * Per period: the average minutes in the program per student, and the average score.
	 */
	Object getTimeSpentAndSELStrandsGraphData(GetDataDashBoardRequest request);

}
