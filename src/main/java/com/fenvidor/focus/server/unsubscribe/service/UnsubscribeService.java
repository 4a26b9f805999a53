package com.fenvidor.focus.server.unsubscribe.service;

import com.fenvidor.focus.server.unsubscribe.entity.Unsubscribe;
import com.fenvidor.focus.server.unsubscribe.model.UnsubscribeType;

/**
 * Both methods trim the address before the lookup, so an address with or without surrounding
 * spaces names the same unsubscription.
 */
public interface UnsubscribeService {

	/**
	 * The address's unsubscription from the kind of mail (an UnsubscribeType's numeric value), or
	 * null when the address still gets that mail.
	 */
	Unsubscribe getByEmailAddressAndUnsubscribeType(String email_address, int unsubscribe_type);

	/**
	 * Records that the address gets no more mail of that kind, once (an address already
	 * unsubscribed keeps its row). A blank address or no kind is refused with 400.
	 */
	Unsubscribe unsubscribeFrom(String email_address, UnsubscribeType unsubscribe_type);

}
