/*
 * Jackson target for one entry of Clever's district token list; unknown JSON fields are ignored so
 * extra fields do not break parsing, and the owner object maps to the nested Owner type.
 */
package com.fenvidor.focus.server.clever.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One district token from Clever's OAuth token list (GET {oauth}/oauth/tokens?owner_type=district):
 * {"id","created","owner":{"type":"district","id"},"access_token","scopes":[...]}.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessToken {
	private String id;
	private String access_token;
	private String created;
	private List<String> scopes;
	private Owner owner;

	@Data
	@NoArgsConstructor
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Owner {
		private String type;
		private String id;
	}
}
