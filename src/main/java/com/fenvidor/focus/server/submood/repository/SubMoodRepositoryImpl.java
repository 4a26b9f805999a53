/*
 * Reads the sub_mood table with Spring's JdbcTemplate and maps each row to a SubMoodDTO by column
 * name.
 */
package com.fenvidor.focus.server.submood.repository;

import com.fenvidor.focus.server.submood.dto.SubMoodDTO;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class SubMoodRepositoryImpl implements SubMoodRepository {

	private final JdbcTemplate jdbcTemplate;

	public SubMoodRepositoryImpl(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	@Override
	public List<SubMoodDTO> findAll() {
		// Ordering by sub_mood_id keeps the order the same on every call. An empty table gives an
		// empty list, not null.
		String SQL = "SELECT sub_mood_id, sub_mood, sub_mood_es FROM sub_mood ORDER BY sub_mood_id ASC ";
		return jdbcTemplate.query(SQL, (rs, rowNum) -> SubMoodDTO.builder()
				.sub_mood_id(rs.getLong("sub_mood_id"))
				.sub_mood(rs.getString("sub_mood"))
				.sub_mood_es(rs.getString("sub_mood_es"))
				.build());
	}

}
