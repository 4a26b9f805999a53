/*
 * Works out all three wall post streaks the same way. The repository lists the student's days with
 * the activity, newest first. countDaysInARowUpToToday counts the unbroken run that ends today,
 * and that count is saved under the streak's name and returned.
 */
package com.fenvidor.focus.server.studentstreak.service.wallpost;

import com.fenvidor.focus.server.streak.dto.StreakDTO;
import com.fenvidor.focus.server.studentstreak.repository.StudentStreakRepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StreakWallPostServiceImpl implements StreakWallPostService {

	public static final String WALL_POST_DAYS_IN_A_ROW = "WALL_POST_DAYS_IN_A_ROW";
	public static final String WALL_POST_PICTURE_DAYS_IN_A_ROW = "WALL_POST_PICTURE_DAYS_IN_A_ROW";
	public static final String WALL_POST_REACTION_DAYS_IN_A_ROW = "WALL_POST_REACTION_DAYS_IN_A_ROW";

	@Autowired
	private StudentStreakRepository studentStreakRepository;

	/**
	 * How many of the days (newest first) follow each other back from today: 0 when today is not
	 * among them.
	 */
	static long countDaysInARowUpToToday(List<LocalDate> days) {
		// LocalDate.now() reads the JVM's default time zone, so "today" is the server's date,
		// which can differ from the student's own date.
		LocalDate expected = LocalDate.now();
		long count = 0;
		for (LocalDate day : days) {
			// Example with today the 10th: days [10, 9, 7] give 2, because the loop stops at 7
			// where 8 was expected, and days [9, 8] give 0 because the first day is not today. A
			// repeated day also ends the run: [10, 10, 9] gives 1.
			if (!day.equals(expected)) {
				break;
			}
			count++;
			expected = expected.minusDays(1);
		}
		return count;
	}

	@Override
	public StreakDTO addStreakWallPost(long student_id) {
		long count = countDaysInARowUpToToday(studentStreakRepository.findWallPostDays(student_id));
		return studentStreakRepository.save(student_id, WALL_POST_DAYS_IN_A_ROW, count);
	}

	@Override
	public StreakDTO addStreakWallPostPicture(long student_id) {
		long count = countDaysInARowUpToToday(studentStreakRepository.findWallPostPictureDays(student_id));
		StreakDTO streak = studentStreakRepository.save(student_id, WALL_POST_PICTURE_DAYS_IN_A_ROW, count);
		// The streak is saved before the picture check, so the stored count changes even when this
		// returns null.
		return studentStreakRepository.latestWallPostHasPicture(student_id) ? streak : null;
	}

	@Override
	public StreakDTO addStreakWallPostReaction(long student_id) {
		long count = countDaysInARowUpToToday(studentStreakRepository.findWallPostReactionDays(student_id));
		return studentStreakRepository.save(student_id, WALL_POST_REACTION_DAYS_IN_A_ROW, count);
	}

}
