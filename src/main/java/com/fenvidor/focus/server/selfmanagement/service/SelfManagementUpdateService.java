/*
 * Contract of the self-management service that the controllers call. Creation and the single-row
 * reads work on the SelfManagementUpdate entity, getById yields the DTO, and the two paged log
 * methods return SelfManagementUpdateWrapper pages. Range queries come in two forms: String days
 * for one student, and Date bounds for a List or Set of students.
 */
package com.fenvidor.focus.server.selfmanagement.service;

import com.fenvidor.focus.server.assessment.model.CategoryAndScore;
import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.responsibledecisionmaking.model.AssessmentOccurrenceByStandards;
import com.fenvidor.focus.server.selfmanagement.dto.SelfManagementUpdateDTO;
import com.fenvidor.focus.server.selfmanagement.entity.SelfManagementUpdate;
import com.fenvidor.focus.server.selfmanagement.wrapper.SelfManagementUpdateWrapper;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;

public interface SelfManagementUpdateService {

	SelfManagementUpdate createSelfManagementUpdate(SelfManagementUpdate selfManagementUpdate);

	/**
	 * pageNo, pageSize, sortBy and orderBy are boxed or String, so a caller may pass null for any
	 * of them; getByStudentId below has the same parameters.
	 */
	Page<SelfManagementUpdateWrapper> getSelfManagementUpdateLogByStudentId(long student_id, Integer pageNo, Integer pageSize, String sortBy, String orderBy);

	Page<SelfManagementUpdateWrapper> getByStudentId(long student_id, Integer pageNo, Integer pageSize, String sortBy, String orderBy);

	SelfManagementUpdate getSelfManagementUpdateById(long self_management_update_id);

	CategoryAndScore getCategoryAndScoreBySelfManagementUpdateIdAndScore(long self_management_update_id, double score);

	List<String[]> getTextList();

	/**
	 * Takes its bounds as Strings, like the repository query of the same name, which compares
	 * DATE(created_at) between them.
	 */
	List<SelfManagementUpdate> findByStudentIdAndBetweenFromDateAndEndDate(Long student_id, String fromDate, String toDate);

	/**
	 * Takes a List of ids and returns entities, while the two Set-based methods return
	 * AssessmentOccurrenceByStandards or OccurrenceAndOccurrenceAverage instead.
	 */
	List<SelfManagementUpdate> getSelfManagementUpdateByStudentIds(List<Long> student_ids, Date fromDate, Date toDate);

	AssessmentOccurrenceByStandards getByStudentIdsAndFromDateAndToDate(Set<Long> student_ids, Date from_date, Date to_date);

	SelfManagementUpdateDTO getById(long self_management_update_id);

	List<OccurrenceAndOccurrenceAverage> getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(Set<Long> student_ids, Date from_date, Date to_date);

}
