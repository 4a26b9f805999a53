package com.fenvidor.focus.server.account.view;

/**
 * Projection over the account table's username columns.
 */
public interface AccountView {

	String getUsername();

	String getUsername2();

}
