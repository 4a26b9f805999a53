package com.fenvidor.focus.server.district.repository;

import com.fenvidor.focus.server.district.dto.DistrictDTO;

import java.util.List;

/**
 * Plain JDBC reads of table district (not a Spring Data repository). findById gives null when
 * there is no row.
 */
public interface DistrictCoreRepository {

	/**
	 * Sorted by district_id ascending.
	 */
	List<DistrictDTO> findAll();

	DistrictDTO findById(long district_id);

}
