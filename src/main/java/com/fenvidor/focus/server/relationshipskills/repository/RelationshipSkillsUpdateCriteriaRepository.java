/*
 * Declares the JDBC reads that RelationshipSkillsUpdateCriteriaRepositoryImpl carries out: updates
 * for a set of students within a date range, the distinct answer texts of one part, and one update
 * by id.
 */
package com.fenvidor.focus.server.relationshipskills.repository;

import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.dataset.model.AssessmentChildCategory;
import com.fenvidor.focus.server.relationshipskills.dto.RelationshipSkillsUpdateDTO;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface RelationshipSkillsUpdateCriteriaRepository {

	/**
	 * Both ends of the range are included and results come newest first. A null or empty id set
	 * returns an empty list without running a query.
	 */
	List<RelationshipSkillsUpdateDTO> findByStudentIdsAndBetweenFromDateAndToDate2(Set<Long> student_ids, Date fromDate, Date toDate);

	/**
	 * Returns the same texts as getTextToDisplay3 with zeroed counts; the two differ only in
	 * result type.
	 */
	List<AssessmentOccurrence> getTextToDisplay2(AssessmentChildCategory assessmentChildCategory);

	List<OccurrenceAndOccurrenceAverage> getTextToDisplay3(AssessmentChildCategory assessmentChildCategory);

	/**
	 * 1-based place of the part in an update's comma lists.
	 */
	int getPosition(AssessmentChildCategory assessmentChildCategory);

	RelationshipSkillsUpdateDTO findById(long relationship_skills_update_id);

}
