package com.fenvidor.focus.server.twilio;

import static org.assertj.core.api.Assertions.assertThat;

import com.fenvidor.focus.server.notification.NotificationFixtures;
import com.fenvidor.focus.server.twilio.request.SmsRequest;
import com.fenvidor.focus.server.twilio.service.SmsService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SmsServiceTest extends NotificationFixtures {

	@Autowired
	private SmsService smsService;

	@Test
	void sendSmsReachesTwilioFromTheAccountsNumber() {
		String text = unique("Your code is ");

		smsService.sendSms(new SmsRequest("+15551234567", text));

		assertThat(read(twilioUrl + "/messages").findParents("body")).filteredOn(m -> m.path("body").asText().equals(text))
				.singleElement().satisfies(message -> {
					assertThat(message.path("to").asText()).isEqualTo("+15551234567");
					assertThat(message.path("from").asText()).isEqualTo("+15550000000");
					assertThat(message.path("account_sid").asText()).isEqualTo("ACtest");
				});
	}

	@Test
	void isValidPhoneAsksTwilioUnlessTheNumberIsBlank() {
		assertThat(smsService.isValidPhone("(555) 123-4567")).isTrue();
		assertThat(smsService.isValidPhone("12-ab")).isFalse();
		assertThat(smsService.isValidPhone(" ( ) - ")).isTrue();
		assertThat(smsService.isValidPhone(null)).isTrue();
	}

}
