/*
 * Looks up one district through CleverApiClient.getData with the caller's token.
 */
package com.fenvidor.focus.server.clever.service.district;

import com.fenvidor.focus.server.clever.model.CleverDistrict;
import com.fenvidor.focus.server.clever.service.CleverApiClient;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CleverDistrictServiceImpl implements CleverDistrictService {

	@Autowired
	private CleverApiClient cleverApiClient;

	@Override
	public CleverDistrict getDistrictById(String accessToken, String districtCleverId) {
		// A 404 gives null; other HTTP errors propagate from the client.
		return cleverApiClient.getData(accessToken, "/v3.0/districts/{id}", CleverDistrict.class, districtCleverId);
	}
}
