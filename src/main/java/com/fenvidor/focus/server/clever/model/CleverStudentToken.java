package com.fenvidor.focus.server.clever.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The answer of Clever's OAuth code exchange (POST {oauth}/oauth/tokens): {"access_token","token_type"}.
 * The token acts as the user who signed in.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleverStudentToken {
	/**
	 * The names match the OAuth answer's keys. This token is what CleverApiClient sends as the
	 * Bearer credential.
	 */
	private String access_token;
	private String token_type;
}
