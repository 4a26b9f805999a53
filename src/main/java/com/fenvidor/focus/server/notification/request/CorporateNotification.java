package com.fenvidor.focus.server.notification.request;

import com.fenvidor.focus.server.notification.model.AccountIdAndLanguage;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One text, in both languages, for several parents: each parent id maps to the account and
 * language its push notification goes to.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CorporateNotification {
	/**
	 * A map key is unique, so each parent id carries at most one account and language.
	 */
	private Map<Long, AccountIdAndLanguage> parent_ids_and_account_ids;
	private String text;
	private String text_es;
}
