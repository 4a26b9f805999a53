/*
 * Reads wall_post_image rows through Spring's JdbcTemplate. Each row's id, url and url_es columns
 * are mapped into a WallPostImageDTO, and findById gives the first match or null.
 */
package com.fenvidor.focus.server.wallpostimage.repository;

import com.fenvidor.focus.server.wallpostimage.dto.WallPostImageDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class WallPostImageRepositoryImpl implements WallPostImageRepository {

	private final JdbcTemplate jdbcTemplate;

	public WallPostImageRepositoryImpl(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * Reads the columns by name, so renaming a column of wall_post_image makes the query fail with
	 * an SQLException.
	 */
	private static WallPostImageDTO mapRow(ResultSet rs, int rowNum) throws SQLException {
		return WallPostImageDTO.builder()
				.wall_post_image_id(rs.getLong("wall_post_image_id"))
				.url(rs.getString("url"))
				.url_es(rs.getString("url_es"))
				.build();
	}

	@Override
	public WallPostImageDTO findById(long wall_post_image_id) {
		String SQL = "SELECT * FROM wall_post_image WHERE wall_post_image_id = ? ";
		// query returns an empty list when no row matches, where queryForObject would throw; this
		// allows the null result below.
		List<WallPostImageDTO> images = jdbcTemplate.query(SQL, WallPostImageRepositoryImpl::mapRow, wall_post_image_id);
		// If several rows shared the id, only the first would be returned.
		return images.isEmpty() ? null : images.get(0);
	}

}
