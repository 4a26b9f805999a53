/*
 * Assigns due instructor surveys by passing the date to SurveyChoiceRepository.assignDueSurveys,
 * with the INSTRUCTOR audience given as its enum name. That repository call chooses which surveys
 * and which instructors are involved.
 */
package com.fenvidor.focus.server.instructorsurveychoice.service;

import com.fenvidor.focus.server.survey.model.SurveyFor;
import com.fenvidor.focus.server.surveychoice.repository.SurveyChoiceRepository;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InstructorSurveyChoiceServiceImpl implements InstructorSurveyChoiceService {

	@Autowired
	SurveyChoiceRepository surveyChoiceRepository;

	@Override
	public void assignSurveyToInstructor(Date date) {
		surveyChoiceRepository.assignDueSurveys(SurveyFor.INSTRUCTOR.name(), date);
	}

}
