/*
 * Reads schools through CleverApiClient with the caller's token, either one school by id or every
 * school.
 */
package com.fenvidor.focus.server.clever.service.school;

import com.fenvidor.focus.server.clever.model.CleverSchool;
import com.fenvidor.focus.server.clever.service.CleverApiClient;

import java.util.LinkedHashSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CleverSchoolServiceImpl implements CleverSchoolService {

	@Autowired
	private CleverApiClient cleverApiClient;

	@Override
	public CleverSchool getCleverSchoolById(String accessToken, String schoolCleverId) {
		// Clever's 404 gives null.
		return cleverApiClient.getData(accessToken, "/v3.0/schools/{id}", CleverSchool.class, schoolCleverId);
	}

	@Override
	public LinkedHashSet<CleverSchool> getCleverSchools(String accessToken) {
		// All pages are read; a 404 gives an empty set.
		return cleverApiClient.getList(accessToken, "/v3.0/schools", CleverSchool.class);
	}
}
