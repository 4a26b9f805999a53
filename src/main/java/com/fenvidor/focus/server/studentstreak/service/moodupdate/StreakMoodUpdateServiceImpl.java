/*
 * Computes and stores the student's HAPPY_IN_A_ROW streak. The repository counts how many of the
 * student's newest mood updates in a row carry the mood named by HAPPY, and that count is saved
 * under the streak name and returned.
 */
package com.fenvidor.focus.server.studentstreak.service.moodupdate;

import com.fenvidor.focus.server.streak.dto.StreakDTO;
import com.fenvidor.focus.server.studentstreak.repository.StudentStreakRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StreakMoodUpdateServiceImpl implements StreakMoodUpdateService {

	public static final String HAPPY_IN_A_ROW = "HAPPY_IN_A_ROW";

	/**
	 * The name of the happy mood in the mood table.
	 */
	private static final String HAPPY = "Happy";

	@Autowired
	private StudentStreakRepository studentStreakRepository;

	@Override
	public StreakDTO addStreakHappyInARow(long student_id) {
		long count = studentStreakRepository.countLatestMoodUpdatesInARow(student_id, HAPPY);
		// The save runs on every call, including when the count is 0.
		return studentStreakRepository.save(student_id, HAPPY_IN_A_ROW, count);
	}

}
