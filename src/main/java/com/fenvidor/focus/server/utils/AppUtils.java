package com.fenvidor.focus.server.utils;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Small static checks and conversions shared by services and repositories.
 */
public final class AppUtils {

	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	private AppUtils() {
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNullOrEmpty(Collection<?> values) {
		return values == null || values.isEmpty();
	}

	public static boolean isNotNullOrEmpty(String value) {
		return !isNullOrEmpty(value);
	}

	public static boolean isNotNullOrEmpty(Collection<?> values) {
		return !isNullOrEmpty(values);
	}

	/**
	 * True when the text has the form name@domain.tld.
	 */
	public static boolean isValidateEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * "1,2,3" for [1, 2, 3]; callers splice the result into SQL, so it holds numbers only.
	 */
	public static String integerListToCommaSeparatedString(List<Integer> values) {
		return joinNumbers(values);
	}

	public static String longListToCommaSeparatedString(List<Long> values) {
		return joinNumbers(values);
	}

	public static String longSetToCommaSeparatedString(Set<Long> values) {
		return joinNumbers(values);
	}

	private static String joinNumbers(Collection<? extends Number> values) {
		if (values == null) {
			return "";
		}
		return values.stream().map(String::valueOf).collect(Collectors.joining(","));
	}

}
