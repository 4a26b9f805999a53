/*
 * Declares further queries over social-awareness updates, next to SocialAwarenessUpdateRepository.
 * Two take student ids with from/to Date bounds, one as a List and one as a Set. findById yields a
 * SocialAwarenessUpdateDTO rather than the entity, and the getTextToDisplay variants take no
 * arguments.
 */
package com.fenvidor.focus.server.socialawareness.repository;

import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.socialawareness.dto.SocialAwarenessUpdateDTO;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface SocialAwarenessUpdateCriteriaRepository {

	List<AssessmentOccurrence> getFriendshipAnalysisByStudentIdsAndBetweenFromDateAndToDate(List<Long> studentIds, Date fromDate, Date toDate);

	List<SocialAwarenessUpdateDTO> findByStudentIdsAndBetweenFromDateAndToDate2(Set<Long> student_ids, Date fromDate, Date toDate);

	List<AssessmentOccurrence> getTextToDisplay2();

	List<AssessmentOccurrence> getTextToDisplay();

	SocialAwarenessUpdateDTO findById(long social_awareness_update_id);

	List<OccurrenceAndOccurrenceAverage> getTextToDisplay3();

}
