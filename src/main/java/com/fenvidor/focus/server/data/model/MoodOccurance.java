package com.fenvidor.focus.server.data.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One mood with the number of mood updates that mention it (a Double, counted up by one).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MoodOccurance {
	private String mood;
	private String mood_es;
	/**
	 * Boxed, so it stays null until set; adding one to a null count fails.
	 */
	private Double count;
}
