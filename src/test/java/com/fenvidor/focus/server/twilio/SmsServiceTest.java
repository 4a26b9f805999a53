/*
 * Sends an SMS and validates phone numbers through the /api/twilio endpoints as a logged-in
 * caller, and reads what the server posted to the service at twilioUrl back from its messages
 * list.
 */
package com.fenvidor.focus.server.twilio;

import static org.assertj.core.api.Assertions.assertThat;

import com.fenvidor.focus.server.notification.NotificationFixtures;
import com.fenvidor.focus.server.twilio.request.SmsRequest;

import org.junit.jupiter.api.Test;

class SmsServiceTest extends NotificationFixtures {

	/**
	 * The number goes in an SmsRequest with no text, and the Boolean body is unboxed.
	 */
	private boolean isValidPhone(String token, String number) {
		return post("/api/twilio/is-valid-phone", token, new SmsRequest(number, null), Boolean.class).getBody();
	}

	@Test
	void sendSmsReachesTwilioFromTheAccountsNumber() {
		// unique makes the text distinct, so the filter matches only this test's message among all
		// recorded ones.
		String text = unique("Your code is ");

		post("/api/twilio/send-sms", caller(), new SmsRequest("+15551234567", text), Void.class);

		assertThat(read(twilioUrl + "/messages").findParents("body")).filteredOn(m -> m.path("body").asText().equals(text))
				.singleElement().satisfies(message -> {
					assertThat(message.path("to").asText()).isEqualTo("+15551234567");
					assertThat(message.path("from").asText()).isEqualTo("+15550000000");
					assertThat(message.path("account_sid").asText()).isEqualTo("ACtest");
				});
	}

	@Test
	void isValidPhoneAsksTwilioUnlessTheNumberIsBlank() {
		String token = caller();
		// Letters make a number invalid, while a number of only spaces and punctuation, or null,
		// is answered true.
		assertThat(isValidPhone(token, "(555) 123-4567")).isTrue();
		assertThat(isValidPhone(token, "12-ab")).isFalse();
		assertThat(isValidPhone(token, " ( ) - ")).isTrue();
		assertThat(isValidPhone(token, null)).isTrue();
	}

}
