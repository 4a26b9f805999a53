/*
 * Finds assessments by mood-update ids with plain JDBC, querying in batches of IDS_PER_QUERY ids
 * and appending each batch's rows to one list.
 */
package com.fenvidor.focus.server.assessment.repository;

import com.fenvidor.focus.server.assessment.dto.AssessmentDTO;
import com.fenvidor.focus.server.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class AssessmentCoreRepositoryImpl implements AssessmentCoreRepository {

	/**
	 * Ids asked for in one statement.
	 */
	private static final int IDS_PER_QUERY = 1000;

	private final JdbcTemplate jdbcTemplate;

	public AssessmentCoreRepositoryImpl(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	@Override
	public List<AssessmentDTO> findBySelfAwarenessIds(List<Long> self_awareness_ids) {
		List<AssessmentDTO> assessmentDTOS = new ArrayList<>();
		// A null or empty list returns an empty list at once, without building an empty IN clause.
		if (AppUtils.isNullOrEmpty(self_awareness_ids)) {
			return assessmentDTOS;
		}
		// With 2500 ids the loop starts at 0, 1000 and 2000 and queries 1000, 1000 and 500 ids;
		// rows are sorted by assessment_id within each batch, not across batches.
		for (int from = 0; from < self_awareness_ids.size(); from += IDS_PER_QUERY) {
			List<Long> ids = self_awareness_ids.subList(from, Math.min(from + IDS_PER_QUERY, self_awareness_ids.size()));
			// Builds one placeholder per id, so the ids are bound as parameters rather than
			// written into the SQL text.
			String inSql = String.join(",", Collections.nCopies(ids.size(), "?"));
			String SQL = "SELECT assessment_id, self_awareness_id FROM assessment WHERE self_awareness_id IN (" + inSql + ") ORDER BY assessment_id ASC ";
			assessmentDTOS.addAll(jdbcTemplate.query(SQL, (rs, rowNum) -> AssessmentDTO.builder()
					.assessment_id(rs.getLong("assessment_id"))
					.self_awareness_id(rs.getLong("self_awareness_id"))
					.build(), ids.toArray()));
		}
		return assessmentDTOS;
	}

}
