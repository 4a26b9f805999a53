package com.fenvidor.focus.server.mood.repository;

import com.fenvidor.focus.server.mood.dto.MoodDTO;

import java.util.List;

/**
 * The mood table through JDBC (MoodRepositoryImpl).
 */
public interface MoodRepository {

	/**
	 * The mood, or null.
	 */
	MoodDTO findById(long mood_id);

	/**
	 * Ascending sort_index, then mood_id, so equal indexes still come out in a fixed order.
	 */
	List<MoodDTO> getAllMoodsOrderBySortIndex();

	/**
	 * The moods marked happiness_altitude, in the same order as getAllMoodsOrderBySortIndex().
	 */
	List<MoodDTO> getAllHappinessAltitudeMoodsOrderBySortIndex();

}
