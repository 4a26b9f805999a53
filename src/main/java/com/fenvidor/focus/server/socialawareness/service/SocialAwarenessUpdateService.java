/*
 * Contract of the social-awareness service that SocialAwarenessUpdateController calls. Creation
 * and the single-row reads work on the SocialAwarenessUpdate entity, getById yields the DTO, and
 * the two paged log methods return SocialAwarenessUpdateWrapper pages. Range queries come in two
 * forms: String days for one student, and Date bounds for a List or Set of students.
 */
package com.fenvidor.focus.server.socialawareness.service;

import com.fenvidor.focus.server.assessment.model.CategoryAndScore;
import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.responsibledecisionmaking.model.AssessmentOccurrenceByStandards;
import com.fenvidor.focus.server.socialawareness.dto.SocialAwarenessUpdateDTO;
import com.fenvidor.focus.server.socialawareness.entity.SocialAwarenessUpdate;
import com.fenvidor.focus.server.socialawareness.wrapper.SocialAwarenessUpdateWrapper;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;

public interface SocialAwarenessUpdateService {

	SocialAwarenessUpdate createSocialAwarenessUpdate(SocialAwarenessUpdate socialAwarenessUpdate);

	/**
	 * pageNo, pageSize, sortBy and orderBy are boxed or String, so the controller passes null
	 * through when a request leaves one out.
	 */
	Page<SocialAwarenessUpdateWrapper> getSocialAwarenessUpdateLogByStudentId(long student_id, Integer pageNo, Integer pageSize, String sortBy, String orderBy);

	Page<SocialAwarenessUpdateWrapper> getByStudentId(long student_id, Integer pageNo, Integer pageSize, String sortBy, String orderBy);

	SocialAwarenessUpdate getSocialAwarenessUpdateById(long social_awareness_update_id);

	CategoryAndScore getCategoryAndScoreBySocialAwarenessUpdateIdAndScore(long social_awareness_update_id, double score);

	List<String[]> getTextList();

	/**
	 * Takes its bounds as Strings, like the repository query of the same name, which compares
	 * DATE(created_at) between them.
	 */
	List<SocialAwarenessUpdate> findByStudentIdAndBetweenFromDateAndEndDate(Long student_id, String fromDate, String toDate);

	/**
	 * Takes a List of ids and returns entities, while the two Set-based methods return
	 * AssessmentOccurrenceByStandards or OccurrenceAndOccurrenceAverage instead.
	 */
	List<SocialAwarenessUpdate> getSocialAwarenessUpdateByStudentIds(List<Long> student_ids, Date fromDate, Date toDate);

	AssessmentOccurrenceByStandards getByStudentIdsAndFromDateAndToDate(Set<Long> student_ids, Date from_date, Date to_date);

	SocialAwarenessUpdateDTO getById(long social_awareness_update_id);

	List<OccurrenceAndOccurrenceAverage> getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(Set<Long> student_ids, Date from_date, Date to_date);

}
