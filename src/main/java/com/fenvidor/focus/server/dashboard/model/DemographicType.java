package com.fenvidor.focus.server.dashboard.model;

/**
 * The kinds of demographic a dashboard graph can be split by.
 */
public enum DemographicType {
	/**
	 * Read from request JSON by name, so renaming a value changes what clients must send.
	 */
	GENDER, AGE, ETHNICITY, GRADE
}
