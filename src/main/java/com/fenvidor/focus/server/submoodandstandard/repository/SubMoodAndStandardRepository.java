/*
 * Declares the single read of sub_mood_and_standard, which returns every row unfiltered.
 */
package com.fenvidor.focus.server.submoodandstandard.repository;

import com.fenvidor.focus.server.submoodandstandard.dto.SubMoodAndStandardDTO;

import java.util.List;

/**
 * The sub_mood_and_standard table through JDBC (SubMoodAndStandardRepositoryImpl).
 */
public interface SubMoodAndStandardRepository {

	List<SubMoodAndStandardDTO> findAll();

}
