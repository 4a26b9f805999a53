/*
 * JSON body carrying an account's email, which is the account's username.
 */
package com.fenvidor.focus.server.account.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetEmailByAccountIdResponse {
	private String email;
}
