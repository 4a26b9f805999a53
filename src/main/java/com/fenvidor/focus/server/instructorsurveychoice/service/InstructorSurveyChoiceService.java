package com.fenvidor.focus.server.instructorsurveychoice.service;

import java.util.Date;

/**
 * Surveys for instructors.
 */
public interface InstructorSurveyChoiceService {

	/**
	 * Assigns each INSTRUCTOR survey due on the date (start_date on or before its day) to
	 * each instructor not archived who has not had it.
	 */
	void assignSurveyToInstructor(Date date);

}
