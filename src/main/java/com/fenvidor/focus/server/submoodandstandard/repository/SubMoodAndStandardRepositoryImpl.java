/*
 * Reads every sub_mood_and_standard row through JdbcTemplate and maps each one to a
 * SubMoodAndStandardDTO by column name.
 */
package com.fenvidor.focus.server.submoodandstandard.repository;

import com.fenvidor.focus.server.submoodandstandard.dto.SubMoodAndStandardDTO;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class SubMoodAndStandardRepositoryImpl implements SubMoodAndStandardRepository {

	private final JdbcTemplate jdbcTemplate;

	public SubMoodAndStandardRepositoryImpl(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	@Override
	public List<SubMoodAndStandardDTO> findAll() {
		// Rows come grouped by standard and then by sub mood. Rows for the same standard and sub
		// mood that differ only in mood_id or top_sub_mood_id keep a fixed order by their row id,
		// so the list is identical on every call.
		String SQL = "SELECT sub_mood_and_standard_id, mood_id, standard_id, sub_mood_id, top_sub_mood_id "
				+ "FROM sub_mood_and_standard ORDER BY standard_id ASC, sub_mood_id ASC, sub_mood_and_standard_id ASC ";
		return jdbcTemplate.query(SQL, (rs, rowNum) -> SubMoodAndStandardDTO.builder()
				.sub_mood_and_standard_id(rs.getLong("sub_mood_and_standard_id"))
				.mood_id(rs.getLong("mood_id"))
				.standard_id(rs.getLong("standard_id"))
				.sub_mood_id(rs.getLong("sub_mood_id"))
				.top_sub_mood_id(rs.getLong("top_sub_mood_id"))
				.build());
	}

}
