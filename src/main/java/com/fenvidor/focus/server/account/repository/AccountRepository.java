/*
 * Native SQL lookups of accounts, used by the service for logins, username checks and email
 * search.
 */
package com.fenvidor.focus.server.account.repository;

import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.account.view.AccountView;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface AccountRepository extends JpaRepository<Account, Long> {

	/**
	 * Matches either username column and returns a single row. No ORDER BY is given, so if several
	 * rows match, the database decides which one comes back.
	 */
	@Query(value = "SELECT * FROM account WHERE username = ?1 OR username2 = ?1 LIMIT 1", nativeQuery = true)
	Account findByUsernameOrUsername2(String user);

	/**
	 * The created_at column is aliased to createdAt so that the projection's getCreatedAt finds
	 * it.
	 */
	@Query(value = "SELECT username, username2, created_at AS createdAt FROM account WHERE account_id = ?1", nativeQuery = true)
	AccountView findAccountViewByAccountId(long accountId);

	/**
	 * Searches only the username column. When several rows share the name, the lowest account_id
	 * is returned.
	 */
	@Query(value = "SELECT * FROM account WHERE username = ?1 ORDER BY account_id ASC LIMIT 1", nativeQuery = true)
	Account findByUsername(String username);

	/**
	 * The account, or null (also for a null id).
	 */
	@Query(value = "SELECT * FROM account WHERE account_id = ?1", nativeQuery = true)
	Account findByAccountId(Long accountId);

	/**
	 * The first account of the role (role_in_organization), or null.
	 */
	@Query(value = "SELECT * FROM account WHERE role_in_organization = ?1 ORDER BY account_id ASC LIMIT 1", nativeQuery = true)
	Account findFirstByRoleInOrganization(String role);

}
