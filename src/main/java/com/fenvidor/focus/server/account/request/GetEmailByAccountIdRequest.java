/*
 * JSON body naming the account whose email, its username, is asked for.
 */
package com.fenvidor.focus.server.account.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetEmailByAccountIdRequest {
	/**
	 * A primitive long, so a body that omits it reads as 0.
	 */
	private long account_id;
}
