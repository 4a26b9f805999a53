package com.fenvidor.focus.server.dataset.model;

/**
 * The skill of a data set, as stored in data_set.assessment_category.
 */
public enum AssessmentCategory {
	/**
	 * Stored by name; DataSetServiceImpl queries with the same text.
	 */
	RELATIONSHIP_SKILLS
}
