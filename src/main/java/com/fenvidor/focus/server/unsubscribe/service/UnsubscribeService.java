package com.fenvidor.focus.server.unsubscribe.service;

import com.fenvidor.focus.server.unsubscribe.entity.Unsubscribe;

public interface UnsubscribeService {

	/**
	 * The address's unsubscription from the kind of mail (an UnsubscribeType's numeric value), or
	 * null when the address still gets that mail.
	 */
	Unsubscribe getByEmailAddressAndUnsubscribeType(String email_address, int unsubscribe_type);

}
