package com.fenvidor.focus.server.clever.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user's name in Clever's Data API v3.0: {"first","middle","last"}. A contact's full name is in "last".
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleverName {
	private String first;
	private String middle;
	/**
	 * For a contact, read the full name here rather than joining first and last.
	 */
	private String last;
}
