package com.fenvidor.focus.server.account.service;

import com.fenvidor.focus.server.account.dto.AccountDTO;

public interface AccountService {

	AccountDTO getByToken(String token);

	AccountDTO getById(long account_id);

	String getEmailByAccountId(long account_id);

}
