/*
 * Declares the reads and writes on mood updates that services use. It covers creating an update
 * from its mood, sub mood, focus level and PV state, and finding updates by id, by student, by
 * date window or by a list of ids. It also covers batch updates, deletion by students, and two
 * queries that return AssessmentOccurrence rows for self-awareness analytics.
 */
package com.fenvidor.focus.server.moodupdate.repository;

import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.moodupdate.dto.MoodUpdateDTO;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * The mood_update table through JDBC (MoodUpdateRepositoryImpl).
 */
public interface MoodUpdateRepository {

	/**
	 * pv_state is passed as a plain String, while the returned MoodUpdateDTO holds it as a
	 * PVState.
	 */
	MoodUpdateDTO create(long student_id, long standard_id, long mood_id, String text, String text_es, double score, float level_of_focus, long sub_mood_id, String sub_mood_text, String sub_mood_text_es, String pv_state);

	/**
	 * The update, or null.
	 */
	MoodUpdateDTO findById(long id);

	List<MoodUpdateDTO> getLastThreeMoodsByStudentId(long student_id);

	List<MoodUpdateDTO> findAll();

	/**
	 * A sub_mood_id of 0 marks an update where no sub mood was chosen.
	 */
	List<MoodUpdateDTO> findAllWithSubMoodIdZero();

	void updateAll(List<MoodUpdateDTO> moodUpdateDTOS);

	Page<MoodUpdateDTO> findPageByStudentId(long student_id, Pageable pageable);

	List<MoodUpdateDTO> findByStudentId(Long student_id);

	List<MoodUpdateDTO> findByStudentIdInLast3Days(long student_id);

	void deleteByStudentIds(Set<Long> student_ids);

	List<MoodUpdateDTO> findByStudentIdAndBetweenFromDateAndEndDate(long student_id, Date fromDate, Date toDate);

	List<MoodUpdateDTO> findByStudentIdsAndBetweenFromDateAndEndDate(Set<Long> student_ids, Date fromDate, Date toDate);

	List<AssessmentOccurrence> getSELAnalyticsByStudentIdsForSelfAwareness(List<Long> studentIds, Date fromDate, Date toDate);

	List<AssessmentOccurrence> getTextToDisplay();

	List<MoodUpdateDTO> findByStudentIdAndCreatedAt(long student_id, Date createdAt);

	/**
	 * The ids are mood_update_id values, the same list GetSelfAwarenessByIdsRequest carries.
	 */
	List<MoodUpdateDTO> findByIds(List<Long> self_awareness_ids);

}
