package com.fenvidor.focus.server.freetrial.model;

/**
 * What an organization (school or district) works on, stored by name in the focus_on columns.
 */
public enum FocusOn {
	/**
	 * Stored by name; renaming a constant strands the values already in existing rows.
	 */
	SOCIAL_EMOTIONAL_LEARNING,
	MENTAL_HEALTH,
	YOUTH_DEVELOPMENT
}
