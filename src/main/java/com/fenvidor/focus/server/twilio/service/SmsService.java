package com.fenvidor.focus.server.twilio.service;

import com.fenvidor.focus.server.twilio.request.SmsRequest;

public interface SmsService {

	void sendSms(SmsRequest smsRequest);

	/**
	 * True when Twilio's lookup finds the number, or when the number is absent or blank.
	 */
	boolean isValidPhone(String phoneNumber);

}
