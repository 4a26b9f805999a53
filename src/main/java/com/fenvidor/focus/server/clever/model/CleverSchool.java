package com.fenvidor.focus.server.clever.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A school in Clever's Data API v3.0 (GET /v3.0/schools, /v3.0/schools/{id}); district is the district's
 * Clever id.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleverSchool {
	private String id;
	private String name;
	private String district;
	/**
	 * Null when Clever sends no location, so check it before reading the address fields.
	 */
	private CleverLocation location;
}
