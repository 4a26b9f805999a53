/*
 * Records and looks up addresses that no longer get one kind of mail. unsubscribeFrom checks its
 * input and reuses any row that getByEmailAddressAndUnsubscribeType finds. Only when none exists
 * does it save a new row with the trimmed address and the kind's numeric value.
 */
package com.fenvidor.focus.server.unsubscribe.service;

import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.unsubscribe.entity.Unsubscribe;
import com.fenvidor.focus.server.unsubscribe.model.UnsubscribeType;
import com.fenvidor.focus.server.unsubscribe.repository.UnsubscribeRepository;
import com.fenvidor.focus.server.utils.AppUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
public class UnsubscribeServiceImpl implements UnsubscribeService {

	@Autowired
	private UnsubscribeRepository unsubscribeRepository;

	@Autowired
	private MessageService messageService;

	@Override
	public Unsubscribe getByEmailAddressAndUnsubscribeType(String email_address, int unsubscribe_type) {
		// An empty address returns null without a query. An address of spaces only passes this
		// check and is trimmed to an empty string for the query.
		if (AppUtils.isNullOrEmpty(email_address)) {
			return null;
		}
		return unsubscribeRepository.findByEmailAddressAndUnsubscribeType(email_address.trim(), unsubscribe_type);
	}

	@Override
	public Unsubscribe unsubscribeFrom(String email_address, UnsubscribeType unsubscribe_type) {
		if (email_address == null || email_address.isBlank()) {
			// The address check comes first, so a call with both a blank address and a null kind
			// gets this localized message rather than the bare 400 below.
			throw new ResponseStatusException(HttpStatus.BAD_REQUEST, messageService.getMessage("email.is.not.valid"));
		}
		if (unsubscribe_type == null) {
			throw new ResponseStatusException(HttpStatus.BAD_REQUEST);
		}
		Unsubscribe unsubscribe = getByEmailAddressAndUnsubscribeType(email_address, unsubscribe_type.getNumericValue());
		if (unsubscribe != null) {
			return unsubscribe;
		}
		unsubscribe = new Unsubscribe();
		// Stored trimmed so that later lookups, which also trim, match it.
		unsubscribe.setEmail_address(email_address.trim());
		unsubscribe.setUnsubscribe_type(unsubscribe_type.getNumericValue());
		return unsubscribeRepository.save(unsubscribe);
	}

}
