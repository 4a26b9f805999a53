package com.fenvidor.focus.server.clever.service;

import com.fenvidor.focus.server.clever.model.AccessToken;
import com.fenvidor.focus.server.clever.model.CleverStudentToken;
import com.fenvidor.focus.server.clever.request.CleverCodeRequest;

/**
 * Both methods answer null rather than throwing when Clever has nothing to give, so callers must
 * check the result.
 */
public interface CleverService {

	/** The district's Clever token, or null when Clever holds none for that district. */
	AccessToken getAccessTokenByDistrictCleverId(String districtCleverId);

	/** The signed-in user's token for a Clever sign-in code, or null when Clever refuses the code. */
	CleverStudentToken getStudentTokenByCleverCode(CleverCodeRequest request);
}
