package com.fenvidor.focus.server.clever.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One relationship of a Clever contact: the student's Clever id, its type (such as "Parent/Guardian" or
 * "Emergency") and the relationship (such as "Mother").
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleverStudentRelationship {
	/**
	 * The student's Clever id, not a program id; match it against CleverStudent.id.
	 */
	private String student;
	private String type;
	private String relationship;
}
