package com.fenvidor.focus.server.streak.repository;

import com.fenvidor.focus.server.streak.dto.StreakDTO;

/**
 * The streak table through JDBC (StreakRepositoryImpl): the streaks a wall post of type STREAK
 * shows, each with its texts, images, type and the run it stands for (occurrence).
 */
public interface StreakRepository {

	/**
	 * The streak with this id, or null.
	 */
	StreakDTO findByStreakId(long streak_id);

}
