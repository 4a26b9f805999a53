package com.fenvidor.focus.server.data.model;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One mood of a standard band as the dashboard shows it: occurrence is the number of updates that
 * chose it, count the occurrences per student (or per activity), occurrence_average its share of
 * the band's updates in percent. sub_emotions are its sub moods in the band.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmotionOccurrence {
	private long emotion_id;
	private String emotion;
	private String emotion_es;
	/**
	 * A double because it is occurrence divided by the number of students or activities: 7 over 3
	 * gives 2.33.
	 */
	private double count;
	private long occurrence;
	private double occurrence_average;
	/**
	 * Builder.Default keeps a built object's list empty instead of null when the builder never
	 * sets it.
	 */
	@Builder.Default
	private List<SubEmotionOccurrence> sub_emotions = new ArrayList<>();
}
