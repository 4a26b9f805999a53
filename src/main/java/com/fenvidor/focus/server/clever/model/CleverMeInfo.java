package com.fenvidor.focus.server.clever.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The answer of Clever's GET /v3.0/me: {"type","data":{"id","district","type","authorized_by"}}. With a user's
 * token, data.id is that user's Clever id.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleverMeInfo {
	private String type;
	/**
	 * Null when the answer carries no "data" object, so check it before reading data.id.
	 */
	private MeData data;

	@Data
	@NoArgsConstructor
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class MeData {
		private String id;
		private String district;
		private String type;
		/**
		 * Field names keep Clever's snake_case keys, so Jackson binds them without any mapping.
		 */
		private String authorized_by;
	}
}
