package com.fenvidor.focus.server.clever.model;

import java.util.Set;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The contact role of a Clever v3.0 user: the students the contact is related to, and a phone.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleverRoleContact {
	private Set<CleverStudentRelationship> student_relationships;
	private String phone;
	private String phone_type;
}
