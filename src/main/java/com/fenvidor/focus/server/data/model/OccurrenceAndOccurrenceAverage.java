package com.fenvidor.focus.server.data.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * How often one skill-update text was chosen: occurrence is the number of updates, count the
 * occurrences per student, occurrence_average a percentage of the updates.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OccurrenceAndOccurrenceAverage {
	private String text_to_display;
	private String text_to_display_es;
	/**
	 * A double because it is a quotient: 7 occurrences over 3 students give about 2.33.
	 */
	private double count;
	private long occurrence;
	private double occurrence_average;
}
