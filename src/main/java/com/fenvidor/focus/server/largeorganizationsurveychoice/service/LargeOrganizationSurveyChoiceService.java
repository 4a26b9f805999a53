package com.fenvidor.focus.server.largeorganizationsurveychoice.service;

import java.util.Date;

/**
 * Surveys for large organizations (districts).
 */
public interface LargeOrganizationSurveyChoiceService {

	/**
	 * Assigns each LARGE_ORGANIZATION survey due on the date (start_date on or before its
	 * day) to each district not deleted that has not had it.
	 */
	void assignSurveyToLargeOrganization(Date date);

}
