/*
 * Account fields sent to clients, leaving out the password hash. The username holds the email.
 */
package com.fenvidor.focus.server.account.dto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AccountDTO {
	private long account_id;
	private String username;
	private String username2;
	private String role_in_organization;
	private Date createdAt;
}
