package com.fenvidor.focus.server.data.model;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One mood (emotion) with the number of mood updates that chose it and their share in percent.
 * standard_ids are the standards whose updates this entry counts; sub_emotions holds the mood's
 * sub moods by standard band.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmotionCountAndAverage {
	/**
	 * Together with emotion and emotion_es, identifies the mood; DataServiceImpl copies all three
	 * into EmotionOccurrence unchanged.
	 */
	private long emotion_id;
	private String emotion;
	private String emotion_es;
	private Set<Long> standard_ids;
	private long count;
	/**
	 * A percentage, not a fraction: 3 of 12 updates give 25.0.
	 */
	private double average;
	private SubEmotionsByStandards sub_emotions;
}
