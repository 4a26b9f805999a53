package com.fenvidor.focus.server.clever.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A Clever sign-in: the code Clever sent to the redirect address, and that address (redirect_uri; when empty,
 * the clever.redirect-url setting is sent to Clever).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CleverCodeRequest {
	private String code;
	/**
	 * Must equal the address used in the sign-in link, or Clever refuses the code.
	 */
	private String redirect_uri;
}
