package com.fenvidor.focus.server.unsubscribe.service;

import com.fenvidor.focus.server.unsubscribe.entity.Unsubscribe;
import com.fenvidor.focus.server.unsubscribe.repository.UnsubscribeRepository;
import com.fenvidor.focus.server.utils.AppUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UnsubscribeServiceImpl implements UnsubscribeService {

	@Autowired
	private UnsubscribeRepository unsubscribeRepository;

	@Override
	public Unsubscribe getByEmailAddressAndUnsubscribeType(String email_address, int unsubscribe_type) {
		if (AppUtils.isNullOrEmpty(email_address)) {
			return null;
		}
		return unsubscribeRepository.findByEmailAddressAndUnsubscribeType(email_address.trim(), unsubscribe_type);
	}

}
