/*
 * Passes getAll straight to SubMoodAndStandardRepository.findAll and returns its list as is. The
 * order is therefore the repository's: by standard_id, then sub_mood_id, then row id.
 */
package com.fenvidor.focus.server.submoodandstandard.service;

import com.fenvidor.focus.server.submoodandstandard.dto.SubMoodAndStandardDTO;
import com.fenvidor.focus.server.submoodandstandard.repository.SubMoodAndStandardRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SubMoodAndStandardServiceImpl implements SubMoodAndStandardService {

	@Autowired
	private SubMoodAndStandardRepository subMoodAndStandardRepository;

	@Override
	public List<SubMoodAndStandardDTO> getAll() {
		return subMoodAndStandardRepository.findAll();
	}

}
