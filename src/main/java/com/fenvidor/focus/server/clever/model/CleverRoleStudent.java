package com.fenvidor.focus.server.clever.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The student role of a Clever v3.0 user. gender "M"/"F"; hispanic_ethnicity "Y"/"N"; dob an ISO date-time
 * ("2014-05-02T00:00:00.000Z"); school the Clever id of the primary school; grade a Clever grade name such as
 * "Kindergarten" or "3".
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleverRoleStudent {
	private String school;
	private String grade;
	private String gender;
	private String race;
	private String hispanic_ethnicity;
	/**
	 * Kept as the raw string. Parse it as an instant, not a plain date, since it carries a time
	 * and zone.
	 */
	private String dob;
}
