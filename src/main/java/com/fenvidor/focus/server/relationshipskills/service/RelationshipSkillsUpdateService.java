/*
 * Declares the relationship-skills operations the controller calls. They cover saving an update,
 * paging a student's log, reads by id and by date range, the answer texts, and occurrence counts
 * over many students. The counts come either split by grade-band standards or as plain counts and
 * averages.
 */
package com.fenvidor.focus.server.relationshipskills.service;

import com.fenvidor.focus.server.assessment.model.CategoryAndScore;
import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.dataset.model.AssessmentChildCategory;
import com.fenvidor.focus.server.relationshipskills.dto.RelationshipSkillsUpdateDTO;
import com.fenvidor.focus.server.relationshipskills.entity.RelationshipSkillsUpdate;
import com.fenvidor.focus.server.relationshipskills.wrapper.RelationshipSkillsUpdateWrapper;
import com.fenvidor.focus.server.responsibledecisionmaking.model.AssessmentOccurrenceByStandards;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;

public interface RelationshipSkillsUpdateService {

	/**
	 * The controller sets student_id from the token before calling this.
	 */
	RelationshipSkillsUpdate createRelationshipSkillsUpdate(RelationshipSkillsUpdate relationshipSkillsUpdate);

	/**
	 * Takes the same paging arguments as getByStudentId; sortBy names an entity field such as
	 * createdAt.
	 */
	Page<RelationshipSkillsUpdateWrapper> getRelationshipSkillsUpdateLogByStudentId(long student_id, Integer pageNo, Integer pageSize, String sortBy, String orderBy);

	Page<RelationshipSkillsUpdateWrapper> getByStudentId(long student_id, Integer pageNo, Integer pageSize, String sortBy, String orderBy);

	/**
	 * Returns the entity, where getById returns the DTO.
	 */
	RelationshipSkillsUpdate getRelationshipSkillsUpdateById(long relationship_skills_update_id);

	CategoryAndScore getCategoryAndScoreByRelationshipSkillsUpdateIdAndScore(long relationship_skills_update_id, double score);

	List<String[]> getTextList();

	List<String[]> getTextList(AssessmentChildCategory assessmentChildCategory);

	/**
	 * fromDate and toDate are day strings; the repository query of the same name includes both
	 * days.
	 */
	List<RelationshipSkillsUpdate> findByStudentIdAndBetweenFromDateAndEndDate(long student_id, String fromDate, String toDate);

	/**
	 * Takes the student ids as a List, where the other many-student reads take a Set.
	 */
	List<RelationshipSkillsUpdateDTO> getRelationshipSkillsUpdateByStudentIds(List<Long> student_ids, Date fromDate, Date toDate);

	List<RelationshipSkillsUpdate> getAllOrderByRelationshipSkillsUpdateId();

	/**
	 * Saves the entity as given, separate from createRelationshipSkillsUpdate.
	 */
	RelationshipSkillsUpdate save(RelationshipSkillsUpdate relationshipSkillsUpdate);

	/**
	 * Backs the controller's standards view, which is chosen when shouldFilterWithStandard is
	 * true.
	 */
	AssessmentOccurrenceByStandards getByStudentIdsAndFromDateAndToDateAndAssessmentChildCategory(Set<Long> student_ids, Date fromDate, Date toDate, AssessmentChildCategory assessmentChildCategory);

	RelationshipSkillsUpdateDTO getById(long relationship_skills_update_id);

	/**
	 * Backs the controller's plain view, which is chosen when shouldFilterWithStandard is false.
	 */
	List<OccurrenceAndOccurrenceAverage> getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDateAndAssessmentChildCategory(Set<Long> student_ids, Date from_date, Date to_date, AssessmentChildCategory assessmentChildCategory);

}
