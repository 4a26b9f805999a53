/*
 * Service contract for reading the social-emotional test's question types, implemented by
 * SocioEmotionalTestQuestionTypeServiceImpl.
 */
package com.fenvidor.focus.server.socioemotionaltestquestiontype.service;

import com.fenvidor.focus.server.socioemotionaltestquestiontype.entity.SocioEmotionalTestQuestionType;

import java.util.List;

public interface SocioEmotionalTestQuestionTypeService {

	/**
	 * Every kind of test question, by id.
	 */
	List<SocioEmotionalTestQuestionType> getSocioEmotionalTestQuestionTypesOrderBySocioEmotionalTestQuestionTypeId();

}
