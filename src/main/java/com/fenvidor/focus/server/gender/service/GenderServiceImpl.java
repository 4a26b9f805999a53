/*
 * Turns the gender rows into pairs of English and Spanish labels. The repository's native query
 * fixes the order (sort_index, then gender_id for ties), and this service maps each row in that
 * order.
 */
package com.fenvidor.focus.server.gender.service;

import com.fenvidor.focus.server.dashboard.model.LabelPerLanguage;
import com.fenvidor.focus.server.gender.repository.GenderRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GenderServiceImpl implements GenderService {

	@Autowired
	GenderRepository genderRepository;

	@Override
	public List<LabelPerLanguage> getGenderOrderBySortIndexId() {
		return genderRepository.findAllOrderBySortIndex().stream()
				.map(gender -> new LabelPerLanguage(gender.getGender(), gender.getGender_es()))
				.collect(Collectors.toList());
	}

}
