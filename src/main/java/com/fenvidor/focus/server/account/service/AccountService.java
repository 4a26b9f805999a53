package com.fenvidor.focus.server.account.service;

import com.fenvidor.focus.server.account.dto.AccountDTO;
import com.fenvidor.focus.server.account.entity.Account;

public interface AccountService {

	/**
	 * The account whose username or username2 equals the name held in the token.
	 */
	AccountDTO getByToken(String token);

	AccountDTO getById(long account_id);

	/**
	 * The username, which serves as the email. Null for an unknown account.
	 */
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

	/**
	 * Sets the account's username (its email). A null or blank email leaves it as it is; an email
	 * another account already uses as username or username2 is refused with 409.
	 */
	Account changeEmail(long account_id, String email);

	/**
	 * The account whose username is the email, or null.
	 */
	Account findByEmail(String email);

	/**
	 * A new account with the email as username and the BCrypt hash of the password.
	 */
	Account createAccountByEmailAndPassword(String email, String password);

	/**
	 * Refused with 409 when another account already uses the name as username or username2; a
	 * null or blank name passes (the second username is optional).
	 */
	void isValidUsername2(String username2);

	/**
	 * Refused with 404 when the name is null or blank, and with 409 when an account other than
	 * account_id already uses it as username or username2.
	 */
	void isValidUsername(String username, long account_id);

}
