package com.fenvidor.focus.server.utils;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.Date;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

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
		MESSAGES.setBasename("messages");
	}

	private DateUtils() {
	}

	/**
	 * Whole years from the date of birth to today; 0 when the date is null.
	 */
	public static int getAge(java.sql.Date date_of_birth) {
		if (date_of_birth == null) {
			return 0;
		}
		return Period.between(date_of_birth.toLocalDate(), LocalDate.now()).getYears();
	}

	/**
	 * True when the age is within min and max, both included; otherwise a 409 with the message
	 * the.age.must.be.four.to.nineteen, as StudentController.editProfile answers.
	 */
	public static boolean isAgeInRange(java.sql.Date date_of_birth, int min, int max) {
		int age = getAge(date_of_birth);
		if (age < min || age > max) {
			String key = "the.age.must.be.four.to.nineteen";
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
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

}
