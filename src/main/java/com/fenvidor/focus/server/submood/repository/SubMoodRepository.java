package com.fenvidor.focus.server.submood.repository;

import com.fenvidor.focus.server.submood.dto.SubMoodDTO;

import java.util.List;

/**
 * The sub_mood table through JDBC (SubMoodRepositoryImpl).
 */
public interface SubMoodRepository {

	/**
	 * Every row, ordered by sub_mood_id. The list is empty when the table is.
	 */
	List<SubMoodDTO> findAll();

}
