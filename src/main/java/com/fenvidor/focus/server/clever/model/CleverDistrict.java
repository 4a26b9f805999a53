package com.fenvidor.focus.server.clever.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A district in Clever's Data API v3.0 (GET /v3.0/districts/{id}).
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleverDistrict {
	/**
	 * Clever's string id, which is separate from the program's numeric district_id.
	 */
	private String id;
	private String name;
	private String state;
}
