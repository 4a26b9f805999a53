package com.fenvidor.focus.server.unsubscribe.model;

/**
 * The kinds of mail an address can unsubscribe from; unsubscribe.unsubscribe_type holds the
 * numeric value.
 */
public enum UnsubscribeType {
	/**
	 * The instructor's reminder about WoW posts waiting for approval for more than a week.
	 */
	WOW_AFTER_NOT_BEING_APPROVED_AFTER_ONE_WEEK(1),
	/**
	 * The instructor's reminder after two business days without a login ("Missing you on Clymb").
	 */
	DID_NOT_LOGIN_AFTER_TWO_DAYS(2);

	/**
	 * Kept in unsubscribe.unsubscribe_type, so each value must stay unique and unchanged once rows
	 * exist. Reordering the constants is harmless.
	 */
	private final int numericValue;

	UnsubscribeType(int numericValue) {
		this.numericValue = numericValue;
	}

	public int getNumericValue() {
		return numericValue;
	}

}
