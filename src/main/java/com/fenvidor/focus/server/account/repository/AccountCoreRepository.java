/*
 * Account lookups that return AccountDTO, which has no password field, instead of the entity.
 */
package com.fenvidor.focus.server.account.repository;

import com.fenvidor.focus.server.account.dto.AccountDTO;

public interface AccountCoreRepository {

	AccountDTO findByAccountId(long account_id);

	AccountDTO findByUsernameOrUsername2(String user);

}
