package com.fenvidor.focus.server.notification.request;

import com.fenvidor.focus.server.account.model.AccountType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * notification_id is a primitive long: the repositories' findById(long) overloads, which return
 * the entity itself, are chosen for it. account_type says whose viewed flag is set.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SetNotificationViewedRequest {
	private long notification_id;
	/**
	 * AccountType is an enum, so by default a name outside its constants fails to bind when the
	 * request is read.
	 */
	private AccountType account_type;
}
