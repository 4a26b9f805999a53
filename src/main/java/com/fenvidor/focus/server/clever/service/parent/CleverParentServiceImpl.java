/*
 * Lists the district's contacts through CleverApiClient with the caller's token.
 */
package com.fenvidor.focus.server.clever.service.parent;

import com.fenvidor.focus.server.clever.model.CleverParent;
import com.fenvidor.focus.server.clever.service.CleverApiClient;

import java.util.LinkedHashSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CleverParentServiceImpl implements CleverParentService {

	@Autowired
	private CleverApiClient cleverApiClient;

	@Override
	public LinkedHashSet<CleverParent> getCleverParents(String accessToken) {
		// Every page is read; a 404 gives an empty set, and other errors propagate.
		return cleverApiClient.getList(accessToken, "/v3.0/users?role=contact", CleverParent.class);
	}
}
