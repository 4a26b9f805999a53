package com.fenvidor.focus.server.utils;

/**
 * Static helpers for mood updates.
 */
public final class MoodUpdateUtils {

	private MoodUpdateUtils() {
	}

	/**
	 * True when the text equals the mood, ignoring case and surrounding spaces; never for a null or
	 * empty text. The same rule as MoodUpdateServiceImpl's private containsMood.
	 */
	public static boolean containsMood(String mood, String text) {
		// A null mood throws when the text is not empty. An all-space text trims to empty and
		// matches an empty mood.
		return !AppUtils.isNullOrEmpty(text) && text.toLowerCase().trim().equalsIgnoreCase(mood.toLowerCase().trim());
	}

}
