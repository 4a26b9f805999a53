package com.fenvidor.focus.server.pvstate.model;

/**
 * How focused a student felt at a mood update, from its level of focus (0 to 10).
 */
public enum PVState {
	/**
	 * Level of focus below 4.
	 */
	LOW,
	/**
	 * Level of focus from 4 to below 7.
	 */
	MEDIUM,
	/**
	 * Level of focus 7 or more.
	 */
	HIGH;

	/**
	 * Each bound counts from below: 3.99 is LOW, 4.0 and 6.99 are MEDIUM, and 7.0 is HIGH. A
	 * negative or NaN level gives LOW.
	 */
	public static PVState getByLevelOfFocus(float level_of_focus) {
		if (level_of_focus >= 7) {
			return HIGH;
		}
		if (level_of_focus >= 4) {
			return MEDIUM;
		}
		return LOW;
	}

	/**
	 * The state of that name (any case, spaces around it ignored), or null for null or an unknown
	 * name.
	 */
	public static PVState valueOfOrDefault(String name) {
		if (name == null) {
			return null;
		}
		for (PVState pvState : values()) {
			if (pvState.name().equalsIgnoreCase(name.trim())) {
				return pvState;
			}
		}
		return null;
	}
}
