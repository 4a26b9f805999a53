package com.fenvidor.focus.server.auth.model;

/**
 * The state of a student's access code, stored by name in access_code.status.
 */
public enum Status {
	/**
	 * Rows store the name, so renaming or removing a constant leaves existing rows unreadable as
	 * this enum.
	 */
	PENDING, ACCEPTED, REJECTED
}
