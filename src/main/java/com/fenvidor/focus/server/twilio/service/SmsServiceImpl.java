/*
 * Spring service that passes SMS requests to the injected sender and validates phone numbers.
 * Validation strips formatting characters, accepts values the AppUtils check flags, and otherwise
 * accepts only numbers the Twilio lookup API can fetch.
 */
package com.fenvidor.focus.server.twilio.service;

import com.fenvidor.focus.server.twilio.config.TwilioSmsSender;
import com.fenvidor.focus.server.twilio.request.SmsRequest;
import com.fenvidor.focus.server.utils.AppUtils;
import com.twilio.exception.ApiException;
import com.twilio.type.PhoneNumber;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SmsServiceImpl implements SmsService {

    @Autowired
    TwilioSmsSender smsSender;

    @Override
    public void sendSms(SmsRequest smsRequest) {
        smsSender.sendSms(smsRequest);
    }

    @Override
    public boolean isValidPhone(String phoneNumber) {
        if (phoneNumber != null) {
            // Removes whitespace, parentheses and hyphens, so "(555) 123-4567" becomes
            // "5551234567" before the lookup.
            phoneNumber = phoneNumber.replaceAll("[\\s()-]", "");
        }
        if (AppUtils.isNullOrEmpty(phoneNumber)) {
            return true;
        }

        try {
            // Twilio lookup fails with an ApiException for numbers it cannot resolve
            com.twilio.rest.lookups.v1.PhoneNumber.fetcher(String.valueOf(new PhoneNumber(phoneNumber))).fetch();
            return true;

        } catch (ApiException e) {
            e.printStackTrace();
            // An ApiException makes the number invalid. Other exceptions are not caught and reach
            // the caller.
            return false;
        }
    }
}
