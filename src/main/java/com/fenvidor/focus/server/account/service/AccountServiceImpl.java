/*
 * Reads accounts as DTOs through AccountCoreRepository and changes account entities through
 * AccountRepository. Passwords are stored as BCrypt hashes. The changeUsername2, changeEmail and
 * isValidUsername methods refuse with 409 any name that another account holds as username or
 * username2. Methods that change an account first load it through getAccount, which refuses a
 * missing account with 404. Error texts come from MessageService.
 */
package com.fenvidor.focus.server.account.service;

import com.fenvidor.focus.server.account.dto.AccountDTO;
import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.account.repository.AccountCoreRepository;
import com.fenvidor.focus.server.account.repository.AccountRepository;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.security.helper.JwtHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
public class AccountServiceImpl implements AccountService {

	@Autowired
	private AccountCoreRepository accountCoreRepository;

	@Autowired
	private AccountRepository accountRepository;

	@Autowired
	private JwtHelper jwtHelper;

	@Autowired
	private BCryptPasswordEncoder bCryptPasswordEncoder;

	@Autowired
	private MessageService messageService;

	@Override
	public AccountDTO getByToken(String token) {
		// The name taken from the token is matched against both username columns, so either name
		// can stand behind a token.
		return accountCoreRepository.findByUsernameOrUsername2(jwtHelper.getUsernameFromToken(token));
	}

	@Override
	public AccountDTO getById(long account_id) {
		return accountCoreRepository.findByAccountId(account_id);
	}

	@Override
	public String getEmailByAccountId(long account_id) {
		AccountDTO account = accountCoreRepository.findByAccountId(account_id);
		// Null for an unknown account; otherwise the username, which holds the email.
		return account == null ? null : account.getUsername();
	}

	@Override
	public Account changeUsername2(long account_id, String username2) {
		Account account = getAccount(account_id);
		// A null, blank or unchanged name returns the account without a query or a save.
		if (username2 == null || username2.isBlank() || username2.equals(account.getUsername2())) {
			return account;
		}
		// Logins look an account up by username or username2, so the name must be nobody else's.
		Account holder = accountRepository.findByUsernameOrUsername2(username2);
		// A holder with this account's own id passes: if account 5's username is "ana", setting
		// its username2 to "ana" finds account 5 and is allowed.
		if (holder != null && holder.getAccount_id() != account_id) {
			throw new ResponseStatusException(HttpStatus.CONFLICT, messageService.getMessage("the.username.is.already.taken"));
		}
		account.setUsername2(username2);
		return accountRepository.save(account);
	}

	@Override
	public Account changePassword(long account_id, String password) {
		Account account = getAccount(account_id);
		// BCrypt salts each hash, so the same password saved twice gives two different hashes, and
		// the plain password is never stored.
		account.setPassword(bCryptPasswordEncoder.encode(password));
		return accountRepository.save(account);
	}

	/**
	 * Shared by the change methods, so each of them refuses a missing account with 404 before
	 * changing anything.
	 */
	private Account getAccount(long account_id) {
		Account account = accountRepository.findById(account_id).orElse(null);
		if (account == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.account.is.not.found"));
		}
		return account;
	}

	@Override
	public Account changeEmail(long account_id, String email) {
		Account account = getAccount(account_id);
		// A null, blank or unchanged email returns the account as it is, without a save.
		if (email == null || email.isBlank() || email.equals(account.getUsername())) {
			return account;
		}
		// Both columns are searched, so a new email cannot match another account's username2
		// either.
		Account holder = accountRepository.findByUsernameOrUsername2(email);
		if (holder != null && holder.getAccount_id() != account_id) {
			throw new ResponseStatusException(HttpStatus.CONFLICT, messageService.getMessage("the.username.is.already.taken"));
		}
		account.setUsername(email);
		return accountRepository.save(account);
	}

	@Override
	public Account findByEmail(String email) {
		// A null or blank email returns null without a query.
		if (email == null || email.isBlank()) {
			return null;
		}
		return accountRepository.findByUsername(email);
	}

	@Override
	public Account createAccountByEmailAndPassword(String email, String password) {
		// Whether the email is already taken is not checked here; isValidUsername makes that
		// check.
		Account account = new Account();
		// username2 and the role stay null, and createdAt is filled when the row is inserted.
		account.setUsername(email);
		account.setPassword(bCryptPasswordEncoder.encode(password));
		return accountRepository.save(account);
	}

	@Override
	public void isValidUsername2(String username2) {
		if (username2 == null || username2.isBlank()) {
			return;
		}
		// No account is excepted here, so a name held by any account, the caller's own included,
		// is refused.
		if (accountRepository.findByUsernameOrUsername2(username2) != null) {
			throw new ResponseStatusException(HttpStatus.CONFLICT, messageService.getMessage("the.username.is.already.taken"));
		}
	}

	@Override
	public void isValidUsername(String username, long account_id) {
		if (username == null || username.isBlank()) {
			// A missing name gives 404, not 400.
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.username.is.required"));
		}
		Account holder = accountRepository.findByUsernameOrUsername2(username);
		// account_id lets an account keep its own name: if account 5 holds an email, checking it
		// for account 5 passes and for account 6 gives 409.
		if (holder != null && holder.getAccount_id() != account_id) {
			throw new ResponseStatusException(HttpStatus.CONFLICT, messageService.getMessage("the.username.is.already.taken"));
		}
	}

}
