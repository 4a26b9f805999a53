package com.fenvidor.focus.server.assessment.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * How often one answer (a mood or a skill-update text) was given: occurrence is the number of
 * updates, count the occurrences per student, occurrence_average a percentage. The field order
 * sets the seven-argument constructor used by the repositories.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AssessmentOccurrence {
	private long mood_id;
	private String text_to_display;
	private String text_to_display_es;
	/**
	 * A per-student figure, so it can be fractional. For example, 6 occurrences among 4 students
	 * give 1.5.
	 */
	private double count;
	private long occurrence;
	private double occurrence_average;
	/**
	 * Always null where the occurrences are built.
	 */
	private List<Long> student_ids;
}
