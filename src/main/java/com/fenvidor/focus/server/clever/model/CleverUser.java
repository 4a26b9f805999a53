package com.fenvidor.focus.server.clever.model;

import lombok.ToString;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The Clever v3.0 user who signed in through a Clever code (GET /v3.0/users/{id} with the user's own token),
 * with that token. The token is left out of toString, as the user is printed.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleverUser {
	private String id;
	private String district;
	private String email;
	private CleverName name;
	private CleverRoles roles;
	/**
	 * Filled from the code exchange, not from the user record. Excluding it from toString keeps it
	 * out of printed users.
	 */
	@ToString.Exclude
	private String token;
}
