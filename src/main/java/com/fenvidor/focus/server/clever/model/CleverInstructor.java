package com.fenvidor.focus.server.clever.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A Clever v3.0 user with a teacher or staff role (GET /v3.0/users/{id}, /v3.0/users?role=teacher,
 * /v3.0/users/{id}/myteachers).
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleverInstructor {
	private String id;
	/**
	 * The Clever id of the user's district, held as a string.
	 */
	private String district;
	private String email;
	private CleverName name;
	private CleverRoles roles;
}
