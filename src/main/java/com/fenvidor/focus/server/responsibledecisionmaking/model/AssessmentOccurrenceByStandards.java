package com.fenvidor.focus.server.responsibledecisionmaking.model;

import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Occurrences counted apart for the grade 3-5 standards and the grade 6-12 standards.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AssessmentOccurrenceByStandards {
	/**
	 * The grade 3-5 occurrences; the leading underscore makes the name a legal Java identifier.
	 */
	private List<AssessmentOccurrence> _3_5;
	private List<AssessmentOccurrence> _6_12;
}
