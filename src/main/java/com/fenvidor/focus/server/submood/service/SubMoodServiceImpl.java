/*
 * Hands the request for all sub moods to SubMoodRepository and returns its list unchanged, in the
 * repository's sub_mood_id order, with no filtering or caching in between.
 */
package com.fenvidor.focus.server.submood.service;

import com.fenvidor.focus.server.submood.dto.SubMoodDTO;
import com.fenvidor.focus.server.submood.repository.SubMoodRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SubMoodServiceImpl implements SubMoodService {

	@Autowired
	private SubMoodRepository subMoodRepository;

	@Override
	public List<SubMoodDTO> getAllSubMoods() {
		return subMoodRepository.findAll();
	}

}
