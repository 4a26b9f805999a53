package com.fenvidor.focus.server.studentstreak.service.duration;

import com.fenvidor.focus.server.streak.dto.StreakDTO;
import com.fenvidor.focus.server.student.view.StudentView;

/**
 * The student's streaks of use: runs of days, weeks (Monday to Sunday) and calendar months in a
 * row in which the student logged in (activities of type 1). A run still counts while its last
 * period is the current one or the one just before it (today's login may come later in the day);
 * it is 0 once a whole period has passed without a login. Each method counts the run again, stores
 * it in student_streak and returns it.
 */
public interface StreakDurationService {

	/**
	 * The DAYS_IN_A_ROW streak.
	 */
	StreakDTO addStreakDays(StudentView student);

	/**
	 * The WEEKS_IN_A_ROW streak.
	 */
	StreakDTO addStreakWeek(StudentView student);

	/**
	 * The MONTHS_IN_A_ROW streak.
	 */
	StreakDTO addStreakMonth(StudentView student);

}
