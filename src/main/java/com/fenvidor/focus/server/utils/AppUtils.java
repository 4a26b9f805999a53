package com.fenvidor.focus.server.utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Small static checks and conversions shared by services and repositories.
 */
public final class AppUtils {

	/**
	 * Needs one @, a domain with a dot, and a last label of two or more ASCII letters. Surrounding
	 * spaces are trimmed before matching.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * 24 upper-case letters, 25 lower-case letters and 8 digits: 57 symbols.
	 */
	private static final String PASSWORD_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

	private static final SecureRandom RANDOM = new SecureRandom();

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

	/**
	 * Adds the value to the bucket whose key has the same first label as keys[0] (String[] keys
	 * hash by identity, so get cannot find them); a new bucket is put last when none has.
	 */
	public static <T> void addValueTotMap(LinkedHashMap<String[], List<T>> map, String[] keys, T value) {
		for (Map.Entry<String[], List<T>> bucket : map.entrySet()) {
			// Only the first label is compared. The other labels of a matching key are ignored,
			// and the bucket keeps the key it was made with.
			if (Objects.equals(bucket.getKey()[0], keys[0])) {
				bucket.getValue().add(value);
				return;
			}
		}
		List<T> values = new ArrayList<>();
		values.add(value);
		// The array itself becomes the key, so changing it afterwards changes the stored key.
		map.put(keys, values);
	}

	/** A random 10-character password of letters and digits, without the look-alikes 0, O, 1, l and I. */
	public static String generatePassword() {
		StringBuilder password = new StringBuilder();
		// Each character is an independent draw from the 57 symbols, so there are 57^10, about
		// 3.6e17, passwords.
		for (int i = 0; i < 10; i++) {
			password.append(PASSWORD_CHARACTERS.charAt(RANDOM.nextInt(PASSWORD_CHARACTERS.length())));
		}
		return password.toString();
	}

	/** The first element; null for an empty list. */
	public static <T> T getFirstElement(List<T> values) {
		// A null list throws NullPointerException; only an empty list gives null.
		return values.isEmpty() ? null : values.get(0);
	}

	/** The last element; null for an empty list. */
	public static <T> T getLastElement(List<T> values) {
		return values.isEmpty() ? null : values.get(values.size() - 1);
	}

	private static String joinNumbers(Collection<? extends Number> values) {
		// Null and empty both give "", so callers must check before splicing the result into an IN
		// list.
		if (values == null) {
			return "";
		}
		return values.stream().map(String::valueOf).collect(Collectors.joining(","));
	}

}
