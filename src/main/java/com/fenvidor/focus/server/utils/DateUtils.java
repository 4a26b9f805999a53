package com.fenvidor.focus.server.utils;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

import com.fenvidor.focus.server.dashboard.model.TimeLine;
import com.fenvidor.focus.server.language.Language;

/**
 * Static date helpers. Dates are read in the JVM's default zone, which the application sets to UTC.
 */
public final class DateUtils {

	/**
	 * The same messages.properties files as the application's MessageSource, so that a static
	 * helper can give its error in the request's language.
	 */
	private static final ResourceBundleMessageSource MESSAGES = new ResourceBundleMessageSource();

	static {
		// With a basename set, messages_es and the other locale files are resolved against the
		// request's locale.
		MESSAGES.setBasename("messages");
	}

	private static final Locale SPANISH = Locale.forLanguageTag("es");

	/** Periods shown by each time line, the current one included. */
	private static final int DAYS_SHOWN = 7;
	private static final int WEEKS_SHOWN = 4;
	private static final int MONTHS_SHOWN = 12;
	private static final int YEARS_SHOWN = 5;

	/**
	 * 60 * 60 * 1000 ms.
	 */
	private static final long HOUR_MILLIS = 3_600_000L;
	/**
	 * 604,800,000 ms. This is long arithmetic because HOUR_MILLIS is long, so it cannot overflow
	 * int.
	 */
	private static final long WEEK_MILLIS = 7 * 24 * HOUR_MILLIS;

	/** Daily graph labels and dates in messages, e.g. "Mar 05, 2025". */
	public static final SimpleDateFormat dailyDateFormat = new SharedFormat("MMM dd, yyyy", Locale.ENGLISH, null);
	/** e.g. "05 mar 2025". */
	public static final SimpleDateFormat dailyDateFormat_es = new SharedFormat("dd MMM yyyy", SPANISH, null);
	/** e.g. "Mar 2025". */
	public static final SimpleDateFormat monthlyDateFormat = new SharedFormat("MMM yyyy", Locale.ENGLISH, null);
	/** e.g. "mar 2025". */
	public static final SimpleDateFormat monthlyDateFormat_es = new SharedFormat("MMM yyyy", SPANISH, null);
	public static final SimpleDateFormat yearlyDateFormat = new SharedFormat("yyyy", Locale.ENGLISH, null);
	public static final SimpleDateFormat yearlyDateFormat_es = new SharedFormat("yyyy", SPANISH, null);
	/** A day with its time, for logs, e.g. "Mar 05, 2025 14:30:00". */
	public static final SimpleDateFormat dayWitTimeFormat = new SharedFormat("MMM dd, yyyy HH:mm:ss", Locale.ENGLISH, null);
	/** The form the native queries compare with datetime columns, in the default zone. */
	public static final SimpleDateFormat yearMonthDateHoursMinutesSeconds = new SharedFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH, null);
	/**
	 * Pinned to UTC, so unlike the formatter above it gives UTC text even if the default zone
	 * changes.
	 */
	public static final SimpleDateFormat yearMonthDateHoursMinutesSecondsUTC = new SharedFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH, TimeZone.getTimeZone("UTC"));

	private DateUtils() {
	}

	/**
	 * A formatter that request threads may share: formatting is synchronized, and without a fixed
	 * zone it follows the JVM's default zone at each call (the application sets UTC after start-up).
	 */
	private static final class SharedFormat extends SimpleDateFormat {

		private static final long serialVersionUID = 1L;

		/**
		 * True when no zone was given. Each format call then re-reads the default zone.
		 */
		private final boolean followDefaultZone;

		SharedFormat(String pattern, Locale locale, TimeZone zone) {
			super(pattern, locale);
			followDefaultZone = zone == null;
			if (zone != null) {
				setTimeZone(zone);
			}
		}

		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			if (followDefaultZone) {
				// Set under the same lock as the formatting, so a concurrent call cannot change
				// the zone halfway through.
				setTimeZone(TimeZone.getDefault());
			}
			return super.format(date, toAppendTo, pos);
		}
	}

	/**
	 * Whole years from the date of birth to today; 0 when the date is null.
	 */
	public static int getAge(java.sql.Date date_of_birth) {
		// A null birth date gives age 0, so isAgeInRange refuses it whenever min is above 0.
		if (date_of_birth == null) {
			return 0;
		}
		// Period counts completed years: one day before the tenth birthday gives 9.
		return Period.between(date_of_birth.toLocalDate(), LocalDate.now()).getYears();
	}

	/**
	 * True when the age is within min and max, both included; otherwise a 409 with the message
	 * the.age.must.be.four.to.nineteen, as StudentController.editProfile answers.
	 */
	public static boolean isAgeInRange(java.sql.Date date_of_birth, int min, int max) {
		int age = getAge(date_of_birth);
		// min and max are inclusive. The message key stays the same whatever bounds the caller
		// passes.
		if (age < min || age > max) {
			String key = "the.age.must.be.four.to.nineteen";
			// The key doubles as the default message, so a missing entry shows the key instead of
			// throwing.
			throw new ResponseStatusException(HttpStatus.CONFLICT, MESSAGES.getMessage(key, null, key, LocaleContextHolder.getLocale()));
		}
		return true;
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss", the form the native queries compare with datetime columns; null for
	 * null.
	 */
	public static String getDateInString(Date date) {
		if (date == null) {
			return null;
		}
		// A new formatter on each call, in the default zone, so no formatter state is shared
		// between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** A new formatter for the pattern in the zone of the given date-time. */
	public static SimpleDateFormat getSimpleDateFormatWithPatternAndZonedDateTime(String pattern, ZonedDateTime zonedDateTime) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Only the zone is taken from the date-time; its instant is not used.
		format.setTimeZone(TimeZone.getTimeZone(zonedDateTime.getZone()));
		return format;
	}

	/** The zone offset of the date-time as MySQL's CONVERT_TZ takes it, e.g. "+00:00" or "-05:00". */
	public static String getSystemTimeOffset(ZonedDateTime zonedDateTime) {
		// "xxx" gives "+00:00" for UTC, where "XXX" would give "Z".
		return zonedDateTime.format(DateTimeFormatter.ofPattern("xxx"));
	}

	/** The start (00:00:00.000) of the date's day. */
	public static Date setTimeToFromDate(Date date) {
		// Both the day and its midnight are taken in the default zone.
		return toDate(toLocalDate(date, ZoneId.systemDefault()));
	}

	/** The end (23:59:59.999) of the date's day. */
	public static Date setTimeToToDate(Date date) {
		// The next midnight minus 1 ms, so a day whose length shifts with daylight saving still
		// ends at 23:59:59.999.
		return new Date(toDate(toLocalDate(date, ZoneId.systemDefault()).plusDays(1)).getTime() - 1);
	}

	/** One year from now. */
	public static Date getNextYearDateFromToday() {
		return Date.from(ZonedDateTime.now().plusYears(1).toInstant());
	}

	/** The date moved back by the number of days; null for null. */
	public static Date subtractDaysInDate(Date date, int days) {
		// Duration.ofDays subtracts 24-hour blocks, not calendar days.
		return date == null ? null : Date.from(Instant.ofEpochMilli(date.getTime()).minus(Duration.ofDays(days)));
	}

	/** True when the date-time lies before now. */
	public static boolean checkDateTimeIsPassed(Date date) {
		// Null throws NullPointerException. A date exactly equal to now counts as not passed.
		return date.getTime() < System.currentTimeMillis();
	}

	/** Whole hours from one date to the other; Long.MAX_VALUE when the from-date is null (never done). */
	public static long countHoursBetweenFromDateAndToDate(Date fromDate, Date toDate) {
		if (fromDate == null) {
			// Long.MAX_VALUE makes a never-set date pass any "at least N hours" check.
			return Long.MAX_VALUE;
		}
		// Division truncates: 59 minutes gives 0, and a to-date before the from-date gives a
		// negative count.
		return (toDate.getTime() - fromDate.getTime()) / HOUR_MILLIS;
	}

	/** Calendar days from the from-date's day to the to-date's day, e.g. yesterday to today is 1. */
	public static long countDaysBetweenFromDateAndToDate(Date fromDate, Date toDate) {
		ZoneId zone = ZoneId.systemDefault();
		// Counts calendar days, not 24-hour spans: 23:59 to 00:01 the next day gives 1.
		return ChronoUnit.DAYS.between(toLocalDate(fromDate, zone), toLocalDate(toDate, zone));
	}

	/**
	 * Weeks begun between the two date-times: 1 up to exactly one week, 2 beyond it, so that
	 * "more than 1" means more than a week has passed.
	 */
	public static long getWeeksCountBetweenFromDateAndToDate(Date fromDate, Date toDate) {
		long millis = toDate.getTime() - fromDate.getTime();
		// Rounds up, so 1 ms gives 1. Zero or negative gives 0.
		return millis <= 0 ? 0 : (millis + WEEK_MILLIS - 1) / WEEK_MILLIS;
	}

	/** Monday-to-Friday days after the from-date's day, up to and including the to-date's day. */
	public static long countBusinessDaysBetween(Date fromDate, Date toDate) {
		ZoneId zone = ZoneId.systemDefault();
		LocalDate last = toLocalDate(toDate, zone);
		long count = 0;
		// Starts the day after the from-date, so that day is never counted. Friday to Monday gives
		// 1, and a to-date on or before the from-date gives 0.
		for (LocalDate day = toLocalDate(fromDate, zone).plusDays(1); !day.isAfter(last); day = day.plusDays(1)) {
			// Only weekends are skipped; holidays count.
			if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
				count++;
			}
		}
		return count;
	}

	/** Calendar days the range touches in the zone (the default zone when null), both ends included; 0 when to precedes from. */
	public static long getDayCountByFromDateAndToDate(Date fromDate, Date toDate, TimeZone timeZone) {
		return countPeriods(fromDate, toDate, timeZone, ChronoUnit.DAYS);
	}

	/** Monday-to-Sunday weeks the range touches in the zone, both ends included. */
	public static long getWeekCountByFromDateAndToDate(Date fromDate, Date toDate, TimeZone timeZone) {
		return countPeriods(fromDate, toDate, timeZone, ChronoUnit.WEEKS);
	}

	/** Calendar months the range touches in the zone, both ends included. */
	public static long getMonthCountByFromDateAndToDate(Date fromDate, Date toDate, TimeZone timeZone) {
		return countPeriods(fromDate, toDate, timeZone, ChronoUnit.MONTHS);
	}

	/** Calendar years the range touches in the zone, both ends included. */
	public static long getYearCountByFromDateAndToDate(Date fromDate, Date toDate, TimeZone timeZone) {
		return countPeriods(fromDate, toDate, timeZone, ChronoUnit.YEARS);
	}

	private static long countPeriods(Date fromDate, Date toDate, TimeZone timeZone, ChronoUnit unit) {
		ZoneId zone = timeZone == null ? ZoneId.systemDefault() : timeZone.toZoneId();
		LocalDate from = periodStart(toLocalDate(fromDate, zone), unit);
		LocalDate to = periodStart(toLocalDate(toDate, zone), unit);
		// Both ends are first moved to the start of their period. Sunday to the next Monday gives
		// 1 between, plus 1, so 2 weeks. max(0) covers a to-date in an earlier period.
		return Math.max(0, unit.between(from, to) + 1);
	}

	private static LocalDate periodStart(LocalDate day, ChronoUnit unit) {
		switch (unit) {
		case WEEKS:
			// The week starts on Monday, matching the Sunday that getWeekendByDate uses as the
			// week's end.
			return day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		case MONTHS:
			return day.withDayOfMonth(1);
		case YEARS:
			return day.withDayOfYear(1);
		default:
			return day;
		}
	}

	/**
	 * The lower bound of the time line's window (callers keep rows after it): the start of the
	 * first of the last 7 days, 4 Monday-to-Sunday weeks, 12 months or 5 years, the current one
	 * included; these are the periods the label lists name.
	 */
	public static Date getToDateByTimeLine(TimeLine timeLine) {
		// Index 0 is the oldest start, e.g. for DAILY, midnight six days before today.
		return toDate(periodStarts(timeLine).get(0));
	}

	/** [English, Spanish or null] labels of the last 7 days, oldest first, as dailyDateFormat(_es) write them. */
	public static List<String[]> getDailyLabels(String language) {
		return getLabels(TimeLine.DAILY, language);
	}

	/** Labels of the last 4 weeks, oldest first, as getWeekendByDate writes them. */
	public static List<String[]> getWeeklyLabels(String language) {
		return getLabels(TimeLine.WEEKLY, language);
	}

	/** Labels of the last 12 months, oldest first, as monthlyDateFormat(_es) write them. */
	public static List<String[]> getMonthlyLabels(String language) {
		return getLabels(TimeLine.MONTHLY, language);
	}

	/** Labels of the last 5 years, oldest first, as yearlyDateFormat(_es) write them. */
	public static List<String[]> getYearlyLabels(String language) {
		return getLabels(TimeLine.YEARLY, language);
	}

	/** The label of the date's Monday-to-Sunday week: its Sunday in the daily format of the language. */
	public static String getWeekendByDate(Date date, String language) {
		// A Sunday labels its own week. Any other day gives the coming Sunday.
		LocalDate sunday = toLocalDate(date, ZoneId.systemDefault()).with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
		return (Language.isSpanish(language) ? dailyDateFormat_es : dailyDateFormat).format(toDate(sunday));
	}

	private static List<String[]> getLabels(TimeLine timeLine, String language) {
		boolean spanish = Language.isSpanish(language);
		List<String[]> labels = new ArrayList<>();
		for (LocalDate start : periodStarts(timeLine)) {
			Date date = toDate(start);
			// Index 0 is always English. Index 1 is Spanish only for a Spanish language, otherwise
			// null.
			labels.add(new String[] { label(timeLine, date, false), spanish ? label(timeLine, date, true) : null });
		}
		return labels;
	}

	private static String label(TimeLine timeLine, Date date, boolean spanish) {
		switch (timeLine) {
		case DAILY:
			return (spanish ? dailyDateFormat_es : dailyDateFormat).format(date);
		case WEEKLY:
			// Passes a language code because getWeekendByDate chooses the format itself.
			return getWeekendByDate(date, spanish ? Language.SPANISH : "en");
		case MONTHLY:
			return (spanish ? monthlyDateFormat_es : monthlyDateFormat).format(date);
		default:
			return (spanish ? yearlyDateFormat_es : yearlyDateFormat).format(date);
		}
	}

	/** The first day of each period of the time line's window, oldest first. */
	private static List<LocalDate> periodStarts(TimeLine timeLine) {
		// Today in the default zone; toDate turns each start back into midnight in that same zone.
		LocalDate today = LocalDate.now();
		List<LocalDate> starts = new ArrayList<>();
		switch (timeLine) {
		case DAILY:
			for (int i = DAYS_SHOWN - 1; i >= 0; i--) {
				starts.add(today.minusDays(i));
			}
			break;
		case WEEKLY:
			for (int i = WEEKS_SHOWN - 1; i >= 0; i--) {
				// Every start is a Monday: i = 3 gives the Monday three weeks before this week's.
				starts.add(periodStart(today, ChronoUnit.WEEKS).minusWeeks(i));
			}
			break;
		case MONTHLY:
			for (int i = MONTHS_SHOWN - 1; i >= 0; i--) {
				// Moving to day 1 before subtracting months keeps every start on the first of the
				// month. Subtracting first could clamp the day, e.g. 31 becoming 30.
				starts.add(today.withDayOfMonth(1).minusMonths(i));
			}
			break;
		case YEARLY:
			for (int i = YEARS_SHOWN - 1; i >= 0; i--) {
				starts.add(today.withDayOfYear(1).minusYears(i));
			}
			break;
		}
		return starts;
	}

	/** Works for java.sql.Date and Timestamp too, whose toInstant differs or throws. */
	private static LocalDate toLocalDate(Date date, ZoneId zone) {
		return Instant.ofEpochMilli(date.getTime()).atZone(zone).toLocalDate();
	}

	private static Date toDate(LocalDate day) {
		// Where midnight does not exist in the zone, atStartOfDay gives the first valid time of
		// that day.
		return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

}
