package com.fenvidor.focus.server.dashboard.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A screen of the program (in English and Spanish) and the time spent on it, in milliseconds.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FeatureAndTime {
	private String feature;
	private String feature_es;
	/**
	 * Boxed, so a screen with no recorded time can be null rather than 0.
	 */
	private Long time;
}
