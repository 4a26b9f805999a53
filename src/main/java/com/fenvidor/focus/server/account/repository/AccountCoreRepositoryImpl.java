/*
 * Looks up single account rows with JdbcTemplate and turns each row into an AccountDTO through
 * mapRow. Both finders return null when no row matches, because EmptyResultDataAccessException is
 * caught and only its stack trace is printed.
 */
package com.fenvidor.focus.server.account.repository;

import com.fenvidor.focus.server.account.dto.AccountDTO;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class AccountCoreRepositoryImpl implements AccountCoreRepository {
	
	
	private final JdbcTemplate jdbcTemplate;

    public AccountCoreRepositoryImpl(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
           
    }
    
    /**
     * Copies five columns into the DTO, so any other columns returned by SELECT * are dropped.
     * rowNum is unused.
     */
    private static AccountDTO mapRow(ResultSet rs, int rowNum) throws SQLException {

		return AccountDTO.builder()
				.account_id(rs.getLong("account_id"))
				.username(rs.getString("username"))
				.username2(rs.getString("username2"))
				.role_in_organization(rs.getString("role_in_organization"))
				.createdAt(rs.getTimestamp("created_at"))
				.build();
		
	}


	@Override
	public AccountDTO findByAccountId(long account_id) {
		AccountDTO accountDTO = null;
		String SQL = "SELECT * FROM account a WHERE account_id = ? ";
		
		try {
			
			// queryForObject throws when there are zero rows, which the catch turns into a null
			// result. It also throws when more than one row comes back, and that exception is not
			// caught.
			accountDTO = jdbcTemplate.queryForObject(SQL, AccountCoreRepositoryImpl::mapRow, account_id);
			
		} catch(EmptyResultDataAccessException e) {
			e.printStackTrace();
		}
		
		return accountDTO;
	}

	@Override
	public AccountDTO findByUsernameOrUsername2(String user) {
		AccountDTO accountDTO = null;
		String SQL = "SELECT * FROM account a WHERE a.username = ? OR a.username2 = ? ";
		
		try {
			
			// The same value is bound to both placeholders. If it equals one row's username and
			// another row's username2, two rows come back and queryForObject throws out of this
			// method.
			accountDTO = jdbcTemplate.queryForObject(SQL, AccountCoreRepositoryImpl::mapRow, user, user);
			
		} catch(EmptyResultDataAccessException e) {
			e.printStackTrace();
		}
		
		return accountDTO;
	}

}
