/*
 * Address parts of a Clever school's location, read from Clever's JSON; properties Clever adds
 * beyond these four are ignored.
 */
package com.fenvidor.focus.server.clever.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The "location" of a Clever school.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleverLocation {
	private String address;
	private String city;
	private String state;
	private String zip;
}
