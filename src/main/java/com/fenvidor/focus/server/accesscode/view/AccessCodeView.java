package com.fenvidor.focus.server.accesscode.view;

/**
 * Projection over the access_code table's status column (PENDING, ACCEPTED or REJECTED).
 */
public interface AccessCodeView {

	/**
	 * Returned as the column's text, not as the Status enum that AccessCodeDTO uses.
	 */
	String getStatus();

}
