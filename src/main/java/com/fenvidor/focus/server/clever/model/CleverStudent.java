package com.fenvidor.focus.server.clever.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A Clever v3.0 user with a student role (GET /v3.0/users/{id}, /v3.0/users?role=student).
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleverStudent {
	private String id;
	private String district;
	private String email;
	private CleverName name;
	/**
	 * Read school and grade from roles.student, which is null if the user has no student role.
	 */
	private CleverRoles roles;
}
