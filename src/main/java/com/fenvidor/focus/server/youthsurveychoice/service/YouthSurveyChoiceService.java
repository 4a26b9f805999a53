package com.fenvidor.focus.server.youthsurveychoice.service;

import java.util.Date;

/**
 * Surveys for youths.
 */
public interface YouthSurveyChoiceService {

	/**
	 * Assigns each YOUTH survey due on the date (start_date on or before its day) to each
	 * youth (active student) who has not had it.
	 */
	void assignSurveyToYouth(Date date);

}
