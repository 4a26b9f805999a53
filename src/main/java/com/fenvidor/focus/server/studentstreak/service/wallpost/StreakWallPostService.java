package com.fenvidor.focus.server.studentstreak.service.wallpost;

import com.fenvidor.focus.server.streak.dto.StreakDTO;

/**
 * The student's wall post streaks: runs of days in a row, up to today, on which the student did the
 * thing. Each method counts the run again, stores it in student_streak and returns it.
 */
public interface StreakWallPostService {

	/**
	 * The WALL_POST_DAYS_IN_A_ROW streak: days in a row with a wall post.
	 */
	StreakDTO addStreakWallPost(long student_id);

	/**
	 * The WALL_POST_PICTURE_DAYS_IN_A_ROW streak: days in a row with a wall post that has a picture.
	 * Returns null when the student's latest post has no picture (the streak did not grow with it).
	 */
	StreakDTO addStreakWallPostPicture(long student_id);

	/**
	 * The WALL_POST_REACTION_DAYS_IN_A_ROW streak: days in a row on which the student reacted to a
	 * wall post.
	 */
	StreakDTO addStreakWallPostReaction(long student_id);

}
