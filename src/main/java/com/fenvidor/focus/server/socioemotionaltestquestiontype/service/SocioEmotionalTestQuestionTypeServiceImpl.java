/*
 * Spring service that answers the question-type listing by delegating straight to the repository's
 * id-ordered native query. It adds no filtering, caching or transaction of its own, so the list's
 * order comes from that query alone.
 */
package com.fenvidor.focus.server.socioemotionaltestquestiontype.service;

import com.fenvidor.focus.server.socioemotionaltestquestiontype.entity.SocioEmotionalTestQuestionType;
import com.fenvidor.focus.server.socioemotionaltestquestiontype.repository.SocioEmotionalTestQuestionTypeRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SocioEmotionalTestQuestionTypeServiceImpl implements SocioEmotionalTestQuestionTypeService {

	/**
	 * Package-private field, filled by Spring's field injection.
	 */
	@Autowired
	SocioEmotionalTestQuestionTypeRepository socioEmotionalTestQuestionTypeRepository;

	@Override
	public List<SocioEmotionalTestQuestionType> getSocioEmotionalTestQuestionTypesOrderBySocioEmotionalTestQuestionTypeId() {
		return socioEmotionalTestQuestionTypeRepository.findAllOrderBySocioEmotionalTestQuestionTypeId();
	}

}
