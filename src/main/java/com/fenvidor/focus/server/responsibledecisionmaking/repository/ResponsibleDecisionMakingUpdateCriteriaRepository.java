/*
 * Declares hand-written lookups over responsible decision making updates that answer occurrence
 * counts, occurrence averages and DTOs instead of entities.
 */
package com.fenvidor.focus.server.responsibledecisionmaking.repository;

import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.responsibledecisionmaking.dto.ResponsibleDecisionMakingUpdateDTO;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface ResponsibleDecisionMakingUpdateCriteriaRepository {

	/**
	 * Takes the students as a list, where the DTO lookup below takes them as a set; both also take
	 * a from date and a to date.
	 */
	List<AssessmentOccurrence> getChoicesAnalysisByStudentIdsAndBetweenFromDateAndToDate(List<Long> studentIds, Date fromDate, Date toDate);

	List<ResponsibleDecisionMakingUpdateDTO> findByStudentIdsAndBetweenFromDateAndToDate2(Set<Long> student_ids, Date fromDate, Date toDate);

	List<AssessmentOccurrence> getTextToDisplay2();

	List<AssessmentOccurrence> getTextToDisplay();

	ResponsibleDecisionMakingUpdateDTO findById(long responsible_decision_making_update_id);

	List<OccurrenceAndOccurrenceAverage> getTextToDisplay3();

}
