/*
 * Turns the ethnicity rows into pairs of English and Spanish labels. The repository's native query
 * fixes the order (sort_index, then ethnicity_id for ties), and this service maps each row in that
 * order.
 */
package com.fenvidor.focus.server.ethnicity.service;

import com.fenvidor.focus.server.dashboard.model.LabelPerLanguage;
import com.fenvidor.focus.server.ethnicity.repository.EthnicityRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EthnicityServiceImpl implements EthnicityService {

	@Autowired
	EthnicityRepository ethnicityRepository;

	@Override
	public List<LabelPerLanguage> getEthnicityOrderBySortIndexId() {
		return ethnicityRepository.findAllOrderBySortIndex().stream()
				.map(ethnicity -> new LabelPerLanguage(ethnicity.getEthnicity(), ethnicity.getEthnicity_es()))
				.collect(Collectors.toList());
	}

}
