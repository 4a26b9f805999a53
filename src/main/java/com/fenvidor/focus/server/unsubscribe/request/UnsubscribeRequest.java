package com.fenvidor.focus.server.unsubscribe.request;

import com.fenvidor.focus.server.unsubscribe.model.UnsubscribeType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The address that gets no more mail of one kind (unsubscribe_type by its name, for example
 * DID_NOT_LOGIN_AFTER_TWO_DAYS).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UnsubscribeRequest {
	private String email_address;
	/**
	 * JSON carries the constant's name, not its numeric value. The service converts it to the
	 * number.
	 */
	private UnsubscribeType unsubscribe_type;
}
