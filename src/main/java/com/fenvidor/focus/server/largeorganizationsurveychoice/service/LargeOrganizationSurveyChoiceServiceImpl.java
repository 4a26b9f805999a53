/*
 * Assigns due district surveys through the same SurveyChoiceRepository.assignDueSurveys call that
 * the instructor service uses. The only difference is that the audience is given as the
 * LARGE_ORGANIZATION enum name.
 */
package com.fenvidor.focus.server.largeorganizationsurveychoice.service;

import com.fenvidor.focus.server.survey.model.SurveyFor;
import com.fenvidor.focus.server.surveychoice.repository.SurveyChoiceRepository;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LargeOrganizationSurveyChoiceServiceImpl implements LargeOrganizationSurveyChoiceService {

	@Autowired
	SurveyChoiceRepository surveyChoiceRepository;

	@Override
	public void assignSurveyToLargeOrganization(Date date) {
		surveyChoiceRepository.assignDueSurveys(SurveyFor.LARGE_ORGANIZATION.name(), date);
	}

}
