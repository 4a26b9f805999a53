/*
 * Declares the read of every sub mood, which SubMoodController serves.
 */
package com.fenvidor.focus.server.submood.service;

import com.fenvidor.focus.server.submood.dto.SubMoodDTO;

import java.util.List;

public interface SubMoodService {

	List<SubMoodDTO> getAllSubMoods();

}
