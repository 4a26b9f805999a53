/*
 * Reads single streak rows with JdbcTemplate and maps each into a StreakDTO, filling only the
 * streak-table fields; student_id, count, best and updatedAt stay at their defaults.
 */
package com.fenvidor.focus.server.streak.repository;

import com.fenvidor.focus.server.streak.dto.StreakDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class StreakRepositoryImpl implements StreakRepository {

	private final JdbcTemplate jdbcTemplate;

	public StreakRepositoryImpl(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	private static StreakDTO mapRow(ResultSet rs, int rowNum) throws SQLException {
		// rs.getLong turns a NULL occurrence into 0.
		return StreakDTO.builder()
				.streak_id(rs.getLong("streak_id"))
				.title(rs.getString("title"))
				.title_es(rs.getString("title_es"))
				.description(rs.getString("description"))
				.description_es(rs.getString("description_es"))
				.image(rs.getString("image"))
				.image_es(rs.getString("image_es"))
				.occurrence(rs.getLong("occurrence"))
				.streak_type(rs.getString("streak_type"))
				.createdAt(rs.getTimestamp("created_at"))
				.build();
	}

	@Override
	public StreakDTO findByStreakId(long streak_id) {
		String SQL = "SELECT * FROM streak WHERE streak_id = ? ";
		// query rather than queryForObject, so no row gives an empty list instead of an exception;
		// if several rows matched, the first is returned.
		List<StreakDTO> streaks = jdbcTemplate.query(SQL, StreakRepositoryImpl::mapRow, streak_id);
		return streaks.isEmpty() ? null : streaks.get(0);
	}

}
