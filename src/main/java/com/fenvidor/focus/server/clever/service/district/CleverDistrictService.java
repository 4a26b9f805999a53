package com.fenvidor.focus.server.clever.service.district;

import com.fenvidor.focus.server.clever.model.CleverDistrict;

/**
 * Callers pass the district's own token, from CleverService.getAccessTokenByDistrictCleverId.
 */
public interface CleverDistrictService {

	/** GET /v3.0/districts/{id}; null when Clever does not know the id. */
	CleverDistrict getDistrictById(String accessToken, String districtCleverId);
}
