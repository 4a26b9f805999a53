/*
 * Reads district rows with JdbcTemplate and turns each one into a DistrictDTO through mapRow,
 * which both queries share.
 */
package com.fenvidor.focus.server.district.repository;

import com.fenvidor.focus.server.district.dto.DistrictDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DistrictCoreRepositoryImpl implements DistrictCoreRepository {

	private final JdbcTemplate jdbcTemplate;

	public DistrictCoreRepositoryImpl(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * Columns are read by name. A SQL NULL in a numeric or boolean column becomes 0 or false, a
	 * timestamp arrives as java.sql.Timestamp (which is a Date), and focus_on stays the stored
	 * text.
	 */
	private static DistrictDTO mapRow(ResultSet rs, int rowNum) throws SQLException {
		return DistrictDTO.builder()
				.district_id(rs.getLong("district_id"))
				.district_name(rs.getString("district_name"))
				.clever_id(rs.getString("clever_id"))
				.account_id(rs.getLong("account_id"))
				.active(rs.getBoolean("active"))
				.deleted(rs.getBoolean("deleted"))
				.license_key(rs.getString("license_key"))
				.licence_key_added_date(rs.getTimestamp("licence_key_added_date"))
				.licence_key_expiry_date(rs.getTimestamp("licence_key_expiry_date"))
				.city(rs.getString("city"))
				.state(rs.getString("state"))
				.number_of_youth(rs.getLong("number_of_youth"))
				.focus_on(rs.getString("focus_on"))
				.createdAt(rs.getTimestamp("created_at"))
				.build();
	}

	@Override
	public List<DistrictDTO> findAll() {
		return jdbcTemplate.query("SELECT * FROM district ORDER BY district_id ASC", DistrictCoreRepositoryImpl::mapRow);
	}

	@Override
	public DistrictDTO findById(long district_id) {
		List<DistrictDTO> districts = jdbcTemplate.query("SELECT * FROM district WHERE district_id = ?",
				DistrictCoreRepositoryImpl::mapRow, district_id);
		// An empty result gives null instead of the exception that queryForObject would throw.
		return districts.isEmpty() ? null : districts.get(0);
	}

}
