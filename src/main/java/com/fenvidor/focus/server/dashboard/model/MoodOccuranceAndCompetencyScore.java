package com.fenvidor.focus.server.dashboard.model;

import java.util.LinkedHashSet;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A mood, how many mood updates name it, the students who gave them and their average test score
 * (0.0 until one is set).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MoodOccuranceAndCompetencyScore {
	private String mood;
	private String mood_es;
	private Integer count = 0;
	private Double score = 0.0;
	/**
	 * A set, so a student with several updates of this mood is listed once while count counts
	 * every update.
	 */
	private LinkedHashSet<Long> studentIds = new LinkedHashSet<>();

	/**
	 * Leaves score at 0.0 and studentIds empty.
	 */
	public MoodOccuranceAndCompetencyScore(String mood, String mood_es, int count) {
		this.mood = mood;
		this.mood_es = mood_es;
		this.count = count;
	}
}
