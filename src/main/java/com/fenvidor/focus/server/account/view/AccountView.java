package com.fenvidor.focus.server.account.view;

import java.util.Date;

/**
 * Projection over the account table's username columns.
 */
public interface AccountView {

	String getUsername();

	String getUsername2();

	/**
	 * Filled from created_at through the createdAt alias in AccountRepository.
	 */
	Date getCreatedAt();

}
