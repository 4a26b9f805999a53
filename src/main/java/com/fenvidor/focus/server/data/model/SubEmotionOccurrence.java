package com.fenvidor.focus.server.data.model;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One sub mood as the dashboard shows it: occurrence is the number of the mood's updates that
 * chose it (or a sub mood grouped under it), count the occurrences per student (or per activity),
 * occurrence_average its share of the mood's updates in percent.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SubEmotionOccurrence {
	private long sub_emotion_id;
	private String sub_emotion;
	private String sub_emotion_es;
	/**
	 * occurrence divided by the same base as its mood: 7 over 3 gives 2.33.
	 */
	private double count;
	private long occurrence;
	private double occurrence_average;
	/**
	 * The sub moods grouped under this one, converted recursively with the same base.
	 */
	@Builder.Default
	private List<SubEmotionOccurrence> sub_emotions = new ArrayList<>();
}
