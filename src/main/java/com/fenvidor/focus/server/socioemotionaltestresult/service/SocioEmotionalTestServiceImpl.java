package com.fenvidor.focus.server.socioemotionaltestresult.service;

import com.fenvidor.focus.server.standard.entity.Standard;
import com.fenvidor.focus.server.standard.repository.StandardJPARepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Students below grade 3 take no social-emotional test: those in the standards of the youngest grade
 * band (grade 1 in data.sql: Kindergarten to Grade 2).
 */
@Service
public class SocioEmotionalTestServiceImpl implements SocioEmotionalTestService {

	/**
	 * Same grade id as K_2_GRADE_IDS in StandardServiceImpl; change both together.
	 */
	private static final long YOUNGEST_GRADE_ID = 1;

	@Autowired
	private StandardJPARepository standardRepository;

	@Override
	public List<String> getStandardNamesWhichNotNeedSocioEmotionalTest() {
		// A standard with no grade is left out of the list, so its students still take the test.
		return standardRepository.findAll().stream()
				.filter(standard -> standard.getGrade() != null && standard.getGrade().getGrade_id() == YOUNGEST_GRADE_ID)
				.map(Standard::getStandard_name)
				.toList();
	}

}
