/*
 * Declares further queries over self-management updates, next to SelfManagementUpdateRepository.
 * Two take student ids with from/to Date bounds, one as a List and one as a Set. findById yields a
 * SelfManagementUpdateDTO rather than the entity, and the getTextToDisplay variants take no
 * arguments.
 */
package com.fenvidor.focus.server.selfmanagement.repository;

import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.selfmanagement.dto.SelfManagementUpdateDTO;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface SelfManagementUpdateCriteriaRepository {

	List<AssessmentOccurrence> getMotivationAnalysisByStudentIdsAndBetweenFromDateAndToDate(List<Long> studentIds, Date fromDate, Date toDate);

	List<SelfManagementUpdateDTO> findByStudentIdsAndBetweenFromDateAndToDate2(Set<Long> student_ids, Date fromDate, Date toDate);

	List<AssessmentOccurrence> getTextToDisplay2();

	List<AssessmentOccurrence> getTextToDisplay();

	SelfManagementUpdateDTO findById(long self_management_update_id);

	List<OccurrenceAndOccurrenceAverage> getTextToDisplay3();

}
