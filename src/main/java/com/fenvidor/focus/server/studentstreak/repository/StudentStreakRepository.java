package com.fenvidor.focus.server.studentstreak.repository;

import com.fenvidor.focus.server.streak.dto.StreakDTO;

import java.time.LocalDate;
import java.util.List;

/**
 * The student_streak table through JDBC (StudentStreakRepositoryImpl): one row per student and
 * streak type.
 */
public interface StudentStreakRepository {

	/**
	 * Stores the current run of the student's streak of that type, and raises the best run when the
	 * current one is longer. Returns the stored streak.
	 */
	StreakDTO save(long student_id, String streak_type, long count);

	/**
	 * The student's streak of that type, or null.
	 */
	StreakDTO findByStudentIdAndStreakType(long student_id, String streak_type);

	/**
	 * How many of the student's latest mood updates, counted back from the newest, have the mood of
	 * that name.
	 */
	long countLatestMoodUpdatesInARow(long student_id, String mood);

	/**
	 * The days, newest first, on which the student made a wall post that is not deleted.
	 */
	List<LocalDate> findWallPostDays(long student_id);

	/**
	 * The days, newest first, on which the student made a wall post with a picture (an attachment)
	 * that is not deleted.
	 */
	List<LocalDate> findWallPostPictureDays(long student_id);

	/**
	 * The days, newest first, on which the student gave a reaction to a wall post that still stands.
	 */
	List<LocalDate> findWallPostReactionDays(long student_id);

	/**
	 * Whether the student's latest wall post has a picture (an attachment).
	 */
	boolean latestWallPostHasPicture(long student_id);

	/**
	 * The days, newest first, on which the student logged in (activities of type 1), all of them.
	 */
	List<LocalDate> findLoginDays(long student_id);

}
