/*
 * Assigns ORGANIZATION surveys by passing the SurveyFor name as text, together with the date, to
 * the survey-choice repository's shared due-survey routine.
 */
package com.fenvidor.focus.server.organizationsurveychoice.service;

import com.fenvidor.focus.server.survey.model.SurveyFor;
import com.fenvidor.focus.server.surveychoice.repository.SurveyChoiceRepository;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrganizationSurveyChoiceServiceImpl implements OrganizationSurveyChoiceService {

	@Autowired
	SurveyChoiceRepository surveyChoiceRepository;

	@Override
	public void assignSurveyToOrganization(Date date) {
		surveyChoiceRepository.assignDueSurveys(SurveyFor.ORGANIZATION.name(), date);
	}

}
