package com.fenvidor.focus.server.assessment.model;

import java.util.LinkedHashSet;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One skill-update text with the number of updates that chose it, the students who chose it and
 * their average competency score. score starts at 0.0 and studentIds empty.
 */
@Data
@NoArgsConstructor
public class AssessmentOccuranceAndCompetencyScore {
	private String text_to_display;
	private String text_to_display_es;
	/**
	 * A boxed Long, so it stays null when the object comes from the no-argument constructor.
	 */
	private Long count;
	private Double score = 0.0;
	/**
	 * A set keeps each student once, in first-added order, so adding the same student again
	 * changes nothing.
	 */
	private LinkedHashSet<Long> studentIds = new LinkedHashSet<>();

	public AssessmentOccuranceAndCompetencyScore(String text_to_display, String text_to_display_es, Long count) {
		this.text_to_display = text_to_display;
		this.text_to_display_es = text_to_display_es;
		this.count = count;
	}
}
