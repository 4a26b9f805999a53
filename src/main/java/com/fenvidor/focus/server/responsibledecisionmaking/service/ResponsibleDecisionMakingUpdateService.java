/*
 * Declares the operations over responsible decision making updates. They create an update, page a
 * student's log as wrappers with picture and color, and look updates up by id, by one student and
 * a day range, or by many students and a date range. They also list the distinct texts and answer
 * occurrence counts split by grade band, plus occurrence averages. Controllers call it with
 * request fields passed through unchanged.
 */
package com.fenvidor.focus.server.responsibledecisionmaking.service;

import com.fenvidor.focus.server.assessment.model.CategoryAndScore;
import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.responsibledecisionmaking.model.AssessmentOccurrenceByStandards;
import com.fenvidor.focus.server.responsibledecisionmaking.dto.ResponsibleDecisionMakingUpdateDTO;
import com.fenvidor.focus.server.responsibledecisionmaking.entity.ResponsibleDecisionMakingUpdate;
import com.fenvidor.focus.server.responsibledecisionmaking.wrapper.ResponsibleDecisionMakingUpdateWrapper;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;

public interface ResponsibleDecisionMakingUpdateService {

	ResponsibleDecisionMakingUpdate createResponsibleDecisionMakingUpdate(ResponsibleDecisionMakingUpdate responsibleDecisionMakingUpdate);

	/**
	 * Both answer one page of a student's updates as wrappers; sortBy and orderBy pick the sort
	 * property and its direction.
	 */
	Page<ResponsibleDecisionMakingUpdateWrapper> getResponsibleDecisionMakingUpdateLogByStudentId(long student_id, Integer pageNo, Integer pageSize, String sortBy, String orderBy);

	Page<ResponsibleDecisionMakingUpdateWrapper> getByStudentId(long student_id, Integer pageNo, Integer pageSize, String sortBy, String orderBy);

	ResponsibleDecisionMakingUpdate getResponsibleDecisionMakingUpdateById(long responsible_decision_making_update_id);

	CategoryAndScore getCategoryAndScoreByResponsibleDecisionMakingUpdateIdAndScore(long responsible_decision_making_update_id, double score);

	List<String[]> getTextList();

	/**
	 * fromDate and toDate stay day strings here, in the same form the repository's native
	 * day-range query takes.
	 */
	List<ResponsibleDecisionMakingUpdate> findByStudentIdAndBetweenFromDateAndEndDate(Long student_id, String fromDate, String toDate);

	/**
	 * Takes its ids as a list and answers entities, where the grade-band and average methods below
	 * take a set.
	 */
	List<ResponsibleDecisionMakingUpdate> getResponsibleDecisionMakingUpdateByStudentIds(List<Long> student_ids, Date fromDate, Date toDate);

	AssessmentOccurrenceByStandards getByStudentIdsAndFromDateAndToDate(Set<Long> student_ids, Date from_date, Date to_date);

	ResponsibleDecisionMakingUpdateDTO getById(long responsible_decision_making_update_id);

	List<OccurrenceAndOccurrenceAverage> getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(Set<Long> student_ids, Date from_date, Date to_date);

}
