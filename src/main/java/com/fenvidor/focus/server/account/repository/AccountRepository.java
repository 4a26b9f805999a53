package com.fenvidor.focus.server.account.repository;

import com.fenvidor.focus.server.account.entity.Account;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface AccountRepository extends JpaRepository<Account, Long> {

	@Query(value = "SELECT * FROM account WHERE username = ?1 OR username2 = ?1 LIMIT 1", nativeQuery = true)
	Account findByUsernameOrUsername2(String user);

}
