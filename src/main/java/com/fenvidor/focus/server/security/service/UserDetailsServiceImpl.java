/*
 * Gives Spring Security the account behind a username, both for the login check and for the token
 * filter. Each account is answered with an empty list of granted authorities.
 */
package com.fenvidor.focus.server.security.service;

import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.account.repository.AccountRepository;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * Loads an account by its username (or its second username) with its BCrypt password.
 */
public class UserDetailsServiceImpl implements UserDetailsService {

	@Autowired
	private AccountRepository accountRepository;

	@Override
	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
		Account account = accountRepository.findByUsernameOrUsername2(username);
		if (account == null) {
			// Both the login endpoint and the token filter catch this and answer 401.
			throw new UsernameNotFoundException(username);
		}
		// The principal is always the primary username, even when the second one matched, so
		// tokens carry the primary one. User's constructor rejects a null password, so an account
		// without one gets an empty string instead.
		return new User(account.getUsername(), account.getPassword() == null ? "" : account.getPassword(),
				Collections.emptyList());
	}

}
