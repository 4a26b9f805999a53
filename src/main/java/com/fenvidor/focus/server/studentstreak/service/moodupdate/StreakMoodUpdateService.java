package com.fenvidor.focus.server.studentstreak.service.moodupdate;

import com.fenvidor.focus.server.streak.dto.StreakDTO;

/**
 * Streaks that grow with the student's mood updates. Each call counts the run again from the
 * stored updates and saves it, rather than adding one to the old value.
 */
public interface StreakMoodUpdateService {

	/**
	 * Counts the student's happy mood updates in a row, back from the newest, and stores that run
	 * as the student's HAPPY_IN_A_ROW streak. Returns the streak: a count of 0 when the newest
	 * update is not happy.
	 */
	StreakDTO addStreakHappyInARow(long student_id);

}
