/*
 * Declares the read of all sub_mood_and_standard rows that the get-all endpoint returns.
 */
package com.fenvidor.focus.server.submoodandstandard.service;

import com.fenvidor.focus.server.submoodandstandard.dto.SubMoodAndStandardDTO;

import java.util.List;

public interface SubMoodAndStandardService {

	List<SubMoodAndStandardDTO> getAll();

}
