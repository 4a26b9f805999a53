package com.fenvidor.focus.server.account.model;

/**
 * The kinds of account a notification can be shown to.
 */
public enum AccountType {
	STUDENT,
	INSTRUCTOR,
	PARENT
}
