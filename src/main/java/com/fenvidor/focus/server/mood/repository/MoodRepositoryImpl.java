/*
 * Reads the mood table with JdbcTemplate and sends every row through the single mapRow function,
 * so a new column reaches MoodDTO only once it is added there. Both list queries use the same
 * ordering, which keeps the full and happiness_altitude lists consistent with each other.
 */
package com.fenvidor.focus.server.mood.repository;

import com.fenvidor.focus.server.mood.dto.MoodDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class MoodRepositoryImpl implements MoodRepository {

	private final JdbcTemplate jdbcTemplate;

	public MoodRepositoryImpl(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * Columns are read by name; a SQL NULL in weight or sort_index becomes 0, as getDouble and
	 * getInt return for NULL.
	 */
	private static MoodDTO mapRow(ResultSet rs, int rowNum) throws SQLException {
		return MoodDTO.builder()
				.mood_id(rs.getLong("mood_id"))
				.mood(rs.getString("mood"))
				.mood_es(rs.getString("mood_es"))
				.weight(rs.getDouble("weight"))
				.sort_index(rs.getInt("sort_index"))
				.images_elementary(rs.getString("images_elementary"))
				.images_others(rs.getString("images_others"))
				.animated_image(rs.getString("animated_image"))
				.build();
	}

	@Override
	public MoodDTO findById(long mood_id) {
		String SQL = "SELECT * FROM mood WHERE mood_id = ? ";
		List<MoodDTO> moods = jdbcTemplate.query(SQL, MoodRepositoryImpl::mapRow, mood_id);
		// query is used instead of queryForObject, so no match gives null rather than an
		// EmptyResultDataAccessException.
		return moods.isEmpty() ? null : moods.get(0);
	}

	@Override
	public List<MoodDTO> getAllMoodsOrderBySortIndex() {
		// mood_id breaks ties, so moods with the same sort_index come back in the same order on
		// every call.
		String SQL = "SELECT * FROM mood ORDER BY sort_index ASC, mood_id ASC ";
		return jdbcTemplate.query(SQL, MoodRepositoryImpl::mapRow);
	}

	@Override
	public List<MoodDTO> getAllHappinessAltitudeMoodsOrderBySortIndex() {
		String SQL = "SELECT * FROM mood WHERE happiness_altitude = ? ORDER BY sort_index ASC, mood_id ASC ";
		// The boolean is bound as the happiness_altitude parameter, so only flagged moods are
		// returned.
		return jdbcTemplate.query(SQL, MoodRepositoryImpl::mapRow, true);
	}

}
