package com.fenvidor.focus.server.organizationsurveychoice.service;

import java.util.Date;

/**
 * Surveys for organizations (schools).
 */
public interface OrganizationSurveyChoiceService {

	/**
	 * Assigns each ORGANIZATION survey due on the date (start_date on or before its day) to
	 * each school not deleted that has not had it.
	 */
	void assignSurveyToOrganization(Date date);

}
