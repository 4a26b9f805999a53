package com.fenvidor.focus.server.utils;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers for ages and durations.
 */
public final class TimeUtils {

	private TimeUtils() {
	}

	/**
	 * This year minus the birth year, the rule StudentCriteriaRepositoryImpl filters ages by; -1 for
	 * null, which matches no age.
	 */
	public static int getAge(Date date_of_birth) {
		if (date_of_birth == null) {
			return -1;
		}
		Calendar birth = Calendar.getInstance();
		birth.setTime(date_of_birth);
		return LocalDate.now().getYear() - birth.get(Calendar.YEAR);
	}

	/** A duration in milliseconds as "HH:mm:ss", hours unbounded, e.g. 3723000 -> "01:02:03". */
	public static String getTimeInString(long millis) {
		long seconds = millis / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

}
