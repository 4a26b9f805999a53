package com.fenvidor.focus.server.assessment.repository;

import com.fenvidor.focus.server.assessment.dto.AssessmentDTO;

import java.util.List;

/**
 * Implemented with plain JdbcTemplate SQL rather than a JPA entity.
 */
public interface AssessmentCoreRepository {

	/**
	 * The assessments made with these mood updates; none for an empty or null list.
	 */
	List<AssessmentDTO> findBySelfAwarenessIds(List<Long> self_awareness_ids);

}
