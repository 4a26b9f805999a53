package com.fenvidor.focus.server.clever.service.school;

import com.fenvidor.focus.server.clever.model.CleverSchool;

import java.util.LinkedHashSet;

/**
 * Both calls need the district's own token, because Clever scopes its answers to that district.
 */
public interface CleverSchoolService {

	/** GET /v3.0/schools/{id}; null when Clever does not know the id (or it is another district's). */
	CleverSchool getCleverSchoolById(String accessToken, String schoolCleverId);

	/** GET /v3.0/schools: the token's district's schools. */
	LinkedHashSet<CleverSchool> getCleverSchools(String accessToken);
}
