package com.fenvidor.focus.server.data.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One sub mood of a mood, counted over the updates whose standard is in standard_ids (the
 * standards where the sub mood can be chosen). sub_emotions are the sub moods grouped under this
 * one; it is never null.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SubEmotionCountAndAverage {
	private long sub_emotion_id;
	private String sub_emotion;
	private String sub_emotion_es;
	/**
	 * A set, so each standard counts once, however often it is added.
	 */
	private Set<Long> standard_ids;
	private long count;
	private double average;
	/**
	 * Builder.Default gives built objects an empty list; DataServiceImpl recurses through these
	 * nested lists, one level per nesting.
	 */
	@Builder.Default
	private List<SubEmotionCountAndAverage> sub_emotions = new ArrayList<>();
}
