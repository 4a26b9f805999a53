package com.fenvidor.focus.server.notification.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The account a push notification goes to, and the language it is shown in.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AccountIdAndLanguage {
	private long account_id;
	/**
	 * A plain string; nothing here limits which languages are accepted.
	 */
	private String language;
}
