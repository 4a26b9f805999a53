package com.fenvidor.focus.server.survey.model;

/**
 * Who a survey is for: YOUTH a student, INSTRUCTOR an instructor, ORGANIZATION a school,
 * LARGE_ORGANIZATION a district. Stored by name in survey.survey_for.
 */
public enum SurveyFor {
	/**
	 * The names are matched as text in SurveyChoiceRepository.assignDueSurveys. Renaming one stops
	 * its surveys from being assigned.
	 */
	YOUTH,
	INSTRUCTOR,
	ORGANIZATION,
	LARGE_ORGANIZATION
}
