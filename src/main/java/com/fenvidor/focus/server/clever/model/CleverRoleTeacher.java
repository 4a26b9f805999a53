package com.fenvidor.focus.server.clever.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The teacher role of a Clever v3.0 user: the primary school and all schools (Clever ids).
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleverRoleTeacher {
	/**
	 * The school sync matches a teacher to a school by this primary id only, not by schools.
	 */
	private String school;
	private List<String> schools;
}
