package com.fenvidor.focus.server.cronjob;

import static org.assertj.core.api.Assertions.assertThat;

import com.fenvidor.focus.server.utils.DateUtils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The date rules of the instructor reminders: a post is counted once more than a week old
 * (weeks begun above 1), and an instructor is missed after two business days without a login.
 */
class ReminderRulesTest {

	/**
	 * Uses the machine's own time zone, so the wall times below are read as written wherever the
	 * test runs.
	 */
	private static Date at(String dateTime) {
		return Date.from(LocalDateTime.parse(dateTime).atZone(ZoneId.systemDefault()).toInstant());
	}

	@Test
	void businessDaysAfterTheLastLoginSkipTheWeekend() {
		// 2026-12-11 is a Friday, so the Saturday and Sunday that follow add no business days.
		Date friday = at("2026-12-11T16:00:00");
		assertThat(DateUtils.countBusinessDaysBetween(friday, at("2026-12-11T18:00:00"))).isZero();
		assertThat(DateUtils.countBusinessDaysBetween(friday, at("2026-12-13T23:00:00"))).isZero();
		assertThat(DateUtils.countBusinessDaysBetween(friday, at("2026-12-14T08:00:00"))).isEqualTo(1);
		assertThat(DateUtils.countBusinessDaysBetween(friday, at("2026-12-15T08:00:00"))).isEqualTo(2);
		// Monday 23:59 to Wednesday 00:01 counts 2 days, although barely a day passes. Dates are
		// counted, not 24-hour spans.
		assertThat(DateUtils.countBusinessDaysBetween(at("2026-12-07T23:59:00"), at("2026-12-09T00:01:00"))).isEqualTo(2);
	}

	@Test
	void aPostCountsOnlyOnceMoreThanAWeekOld() {
		Date posted = at("2026-12-01T10:00:00");
		// Exactly 7 days is 1 week. One second more starts a second week.
		assertThat(DateUtils.getWeeksCountBetweenFromDateAndToDate(posted, at("2026-12-08T10:00:00"))).isEqualTo(1);
		assertThat(DateUtils.getWeeksCountBetweenFromDateAndToDate(posted, at("2026-12-08T10:00:01"))).isEqualTo(2);
	}

}
