package com.fenvidor.focus.server.clever.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The "roles" object of a Clever v3.0 user; a user has one or more of these.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleverRoles {
	/**
	 * Each role is null when the user lacks it, and a user may carry several at once.
	 */
	private CleverRoleStudent student;
	private CleverRoleTeacher teacher;
	private CleverRoleStaff staff;
	private CleverRoleContact contact;
}
