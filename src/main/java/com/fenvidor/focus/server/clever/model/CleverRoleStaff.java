package com.fenvidor.focus.server.clever.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The staff role of a Clever v3.0 user: the schools (Clever ids) the staff member works at.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleverRoleStaff {
	/**
	 * Null when Clever sends no list; the school sync checks for null before calling contains.
	 */
	private List<String> schools;
}
