package com.fenvidor.focus.server.twilio.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A text message to send: phone_number is the receiver's number, message the text.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SmsRequest {
	/**
	 * Passed as given to Twilio's PhoneNumber, with no formatting done here.
	 */
	private String phone_number;
	private String message;
}
