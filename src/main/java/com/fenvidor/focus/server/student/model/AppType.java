package com.fenvidor.focus.server.student.model;

/**
 * The app a student uses; column student.app_type is enum('ANDROID','WEB').
 */
public enum AppType {
	/**
	 * The constant names equal the column's enum values; renaming one breaks that match.
	 */
	ANDROID, WEB
}
