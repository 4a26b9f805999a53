package com.fenvidor.focus.server.account.service;

import com.fenvidor.focus.server.account.dto.AccountDTO;
import com.fenvidor.focus.server.account.repository.AccountCoreRepository;
import com.fenvidor.focus.server.security.helper.JwtHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccountServiceImpl implements AccountService {

	@Autowired
	private AccountCoreRepository accountCoreRepository;

	@Autowired
	private JwtHelper jwtHelper;

	@Override
	public AccountDTO getByToken(String token) {
		return accountCoreRepository.findByUsernameOrUsername2(jwtHelper.getUsernameFromToken(token));
	}

	@Override
	public AccountDTO getById(long account_id) {
		return accountCoreRepository.findByAccountId(account_id);
	}

	@Override
	public String getEmailByAccountId(long account_id) {
		AccountDTO account = accountCoreRepository.findByAccountId(account_id);
		return account == null ? null : account.getUsername();
	}

}
