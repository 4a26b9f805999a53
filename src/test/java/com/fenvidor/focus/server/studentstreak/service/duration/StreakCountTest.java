package com.fenvidor.focus.server.studentstreak.service.duration;

import static java.time.temporal.ChronoUnit.DAYS;
import static java.time.temporal.ChronoUnit.MONTHS;
import static java.time.temporal.ChronoUnit.WEEKS;
import static org.assertj.core.api.Assertions.assertThat;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Streak counting: periods in a row back from the current one, or from the one before it while
 * today's login may still come; weeks run Monday to Sunday, months are calendar months.
 */
class StreakCountTest {

	/**
	 * Dates are in ISO format, year-month-day.
	 */
	private static List<LocalDate> days(String... days) {
		return Stream.of(days).map(LocalDate::parse).toList();
	}

	@Test
	void daysInARowCountFromTodayOrYesterdayAndStopAtAGap() {
		LocalDate wednesday = LocalDate.parse("2026-12-09");
		// Today, Tuesday and Monday count 3. The Saturday login lies past the missing Sunday.
		assertThat(StreakDurationServiceImpl.countPeriodsInARow(days("2026-12-09", "2026-12-08", "2026-12-07", "2026-12-05"), DAYS, wednesday)).isEqualTo(3);
		assertThat(StreakDurationServiceImpl.countPeriodsInARow(days("2026-12-08", "2026-12-07"), DAYS, wednesday)).isEqualTo(2);
		// The last login was two days ago, so the streak is already broken.
		assertThat(StreakDurationServiceImpl.countPeriodsInARow(days("2026-12-07", "2026-12-06"), DAYS, wednesday)).isZero();
	}

	@Test
	void weeksRunMondayToSundayAndMonthsByTheCalendar() {
		// Sunday 6 and Monday 7 December lie in two weeks; the current week has no login yet.
		assertThat(StreakDurationServiceImpl.countPeriodsInARow(days("2026-12-07", "2026-12-06"), WEEKS, LocalDate.parse("2026-12-16"))).isEqualTo(2);
		// Last week and the week before both have logins, and the current week has none yet.
		assertThat(StreakDurationServiceImpl.countPeriodsInARow(days("2026-12-14", "2026-12-13"), WEEKS, LocalDate.parse("2026-12-16"))).isEqualTo(2);
		// Both logins fall in one Monday-to-Sunday week two weeks back, with an empty week after
		// it.
		assertThat(StreakDurationServiceImpl.countPeriodsInARow(days("2026-12-06", "2026-11-30"), WEEKS, LocalDate.parse("2026-12-16"))).isZero();
		// The current month, the one before it and the one before that each have a login, so the
		// count is 3.
		assertThat(StreakDurationServiceImpl.countPeriodsInARow(days("2026-02-01", "2026-01-31", "2025-12-31"), MONTHS, LocalDate.parse("2026-02-28"))).isEqualTo(3);
	}

}
