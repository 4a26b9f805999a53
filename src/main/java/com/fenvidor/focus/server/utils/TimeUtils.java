package com.fenvidor.focus.server.utils;

import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers for ages and durations.
 */
public final class TimeUtils {

	private TimeUtils() {
	}

	/**
	 * The completed years from the birth date to today, the rule the activity age filters use; -1
	 * for null, which matches no age.
	 */
	public static int getAge(Date date_of_birth) {
		if (date_of_birth == null) {
			return -1;
		}
		Calendar birth = Calendar.getInstance();
		birth.setTime(date_of_birth);
		// The fields are read in the default zone, so the birth day is the calendar day seen
		// there; the time of day does not move it.
		return Period.between(LocalDate.of(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH) + 1, birth.get(Calendar.DAY_OF_MONTH)), LocalDate.now()).getYears();
	}

	/** A duration in milliseconds as "HH:mm:ss", hours unbounded, e.g. 3723000 -> "01:02:03". */
	public static String getTimeInString(long millis) {
		long seconds = millis / 1000;
		// Hours are not taken mod 24: 90,000,000 ms gives "25:00:00". Negative input gives
		// negative fields.
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

}
