package com.fenvidor.focus.server.clever.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A Clever v3.0 user with a contact role (GET /v3.0/users?role=contact, /v3.0/users/{id}/mycontacts).
 * Clever puts a contact's full name in name.last.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleverParent {
	private String id;
	private String district;
	private String email;
	private CleverName name;
	/**
	 * Only roles.contact is expected here; its student_relationships link the contact to students
	 * by Clever id.
	 */
	private CleverRoles roles;
}
