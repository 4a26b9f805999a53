/*
 * Native SQL reads of table data_set. Both list queries sort by data_set_id, so callers get the
 * answers in id order.
 */
package com.fenvidor.focus.server.dataset.repository;

import com.fenvidor.focus.server.dataset.entity.DataSet;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface DataSetRepository extends JpaRepository<DataSet, Long> {

	/**
	 * Gives null when no row has this id.
	 */
	@Query(value = "SELECT * FROM data_set WHERE data_set_id = ?1", nativeQuery = true)
	DataSet findByDataSetId(long dataSetId);

	/**
	 * An id with no row is skipped, and a repeated id still matches its row only once, because IN
	 * filters rows rather than returning list entries. DataSetServiceImpl never sends an empty
	 * list here.
	 */
	@Query(value = "SELECT * FROM data_set WHERE data_set_id IN (?1) ORDER BY data_set_id", nativeQuery = true)
	List<DataSet> findByDataSetIds(List<Long> dataSetIds);

	/**
	 * assessmentCategory is the skill, such as RELATIONSHIP_SKILLS.
	 */
	@Query(value = "SELECT * FROM data_set WHERE assessment_category = ?1 ORDER BY data_set_id", nativeQuery = true)
	List<DataSet> findByAssessmentCategory(String assessmentCategory);

}
