package com.fenvidor.focus.server.account.service;

import com.fenvidor.focus.server.account.dto.AccountDTO;
import com.fenvidor.focus.server.account.entity.Account;

public interface AccountService {

	AccountDTO getByToken(String token);

	AccountDTO getById(long account_id);

	String getEmailByAccountId(long account_id);

	/**
	 * Sets the account's second username (the one a student may log in with). A null or blank name
	 * leaves it as it is; a name another account already uses is refused with 409.
	 */
	Account changeUsername2(long account_id, String username2);

	/**
	 * Stores the BCrypt hash of the new password.
	 */
	Account changePassword(long account_id, String password);

}
