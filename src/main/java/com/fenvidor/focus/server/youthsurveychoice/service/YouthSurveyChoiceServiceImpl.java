/*
 * Hands the whole youth survey assignment to one repository call. It passes the YOUTH constant's
 * name as the audience and the date unchanged.
 */
package com.fenvidor.focus.server.youthsurveychoice.service;

import com.fenvidor.focus.server.survey.model.SurveyFor;
import com.fenvidor.focus.server.surveychoice.repository.SurveyChoiceRepository;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class YouthSurveyChoiceServiceImpl implements YouthSurveyChoiceService {

	@Autowired
	SurveyChoiceRepository surveyChoiceRepository;

	@Override
	public void assignSurveyToYouth(Date date) {
		surveyChoiceRepository.assignDueSurveys(SurveyFor.YOUTH.name(), date);
	}

}
