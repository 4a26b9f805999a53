/*
 * Spring Data JPA repository for relationship-skills updates. On top of the inherited methods it
 * adds a paged per-student read, a by-id lookup, a day-range lookup and lists of distinct
 * comma-list answers. Every query except findByStudentId is native SQL, so its column names, such
 * as created_at, are table columns rather than entity properties.
 */
package com.fenvidor.focus.server.relationshipskills.repository;

import com.fenvidor.focus.server.relationshipskills.entity.RelationshipSkillsUpdate;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * Keyed by relationship_skills_update_id; the inherited findById returns an Optional.
 */
@Repository
public interface RelationshipSkillsUpdateRepository extends JpaRepository<RelationshipSkillsUpdate, Long> {

	/**
	 * JPQL, so the page's sort names entity properties (createdAt).
	 */
	@Query("SELECT u FROM RelationshipSkillsUpdate u WHERE u.student_id = ?1")
	Page<RelationshipSkillsUpdate> findByStudentId(long student_id, Pageable pageable);

	/**
	 * Returns the entity directly rather than an Optional, so an unknown id gives null.
	 */
	@Query(value = "SELECT * FROM relationship_skills_update WHERE relationship_skills_update_id = ?1", nativeQuery = true)
	RelationshipSkillsUpdate findByRelationshipSkillsUpdateId(long relationship_skills_update_id);

	/**
	 * Each distinct [text, text_es] pair of comma lists.
	 */
	@Query(value = "SELECT text, text_es FROM relationship_skills_update GROUP BY text, text_es ORDER BY MIN(relationship_skills_update_id)", nativeQuery = true)
	List<Object[]> getTextList();

	/**
	 * Each distinct [text, text_es, data_set_ids] of comma lists, oldest first.
	 */
	@Query(value = "SELECT text, text_es, data_set_ids FROM relationship_skills_update GROUP BY text, text_es, data_set_ids ORDER BY MIN(relationship_skills_update_id)", nativeQuery = true)
	List<Object[]> getTextAndDataSetIdsList();

	/**
	 * fromDate and toDate are days such as 2024-05-01; both days are included.
	 */
	@Query(value = "SELECT * FROM relationship_skills_update WHERE student_id = ?1 AND DATE(created_at) BETWEEN ?2 AND ?3 ORDER BY created_at ASC", nativeQuery = true)
	List<RelationshipSkillsUpdate> findByStudentIdAndBetweenFromDateAndEndDate(long student_id, String fromDate, String toDate);

	/**
	 * Returns every update of every student, oldest id first, with no paging, so the whole table
	 * is loaded at once.
	 */
	@Query(value = "SELECT * FROM relationship_skills_update ORDER BY relationship_skills_update_id ASC", nativeQuery = true)
	List<RelationshipSkillsUpdate> getAllOrderByRelationshipSkillsUpdateId();

}
