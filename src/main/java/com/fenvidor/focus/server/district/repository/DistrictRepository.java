/*
 * Native SQL lookups of table district for the District entity. They find single rows by id,
 * clever id or account id, and return pages of all districts or of those whose name matches.
 */
package com.fenvidor.focus.server.district.repository;

import com.fenvidor.focus.server.district.entity.District;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * The pages are sorted by the Pageable's property, which must be a column of district.
 */
@Repository
public interface DistrictRepository extends JpaRepository<District, Long> {

	@Query(value = "SELECT * FROM district WHERE district_id = ?1", nativeQuery = true)
	District findByDistrictId(long districtId);

	/**
	 * When several rows share a clever id, the one with the lowest district_id is returned; no
	 * match gives null.
	 */
	@Query(value = "SELECT * FROM district WHERE clever_id = ?1 ORDER BY district_id ASC LIMIT 1", nativeQuery = true)
	District findByDistrictCleverId(String cleverId);

	/**
	 * Follows the same rule as the clever-id lookup: the lowest district_id wins, and null comes
	 * back when none matches.
	 */
	@Query(value = "SELECT * FROM district WHERE account_id = ?1 ORDER BY district_id ASC LIMIT 1", nativeQuery = true)
	District findByAccountId(long accountId);

	/**
	 * Districts whose name contains the text.
	 */
	@Query(value = "SELECT * FROM district WHERE district_name LIKE CONCAT('%', ?1, '%')",
			countQuery = "SELECT COUNT(*) FROM district WHERE district_name LIKE CONCAT('%', ?1, '%')",
			nativeQuery = true)
	Page<District> findByDistrictName(String districtName, Pageable pageable);

	/**
	 * The count query gives Page its total, so totalElements and totalPages are known without
	 * loading every row.
	 */
	@Query(value = "SELECT * FROM district",
			countQuery = "SELECT COUNT(*) FROM district",
			nativeQuery = true)
	Page<District> findAllDistricts(Pageable pageable);

}
