/*
 * Spring service that fetches the sections visible to a Clever token by handing the sections path
 * and the CleverSection element type to the shared CleverApiClient, which returns them as an
 * ordered set.
 */
package com.fenvidor.focus.server.clever.service.section;

import com.fenvidor.focus.server.clever.model.CleverSection;
import com.fenvidor.focus.server.clever.service.CleverApiClient;

import java.util.LinkedHashSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CleverSectionServiceImpl implements CleverSectionService {

	@Autowired
	private CleverApiClient cleverApiClient;

	@Override
	public LinkedHashSet<CleverSection> getCleverSections(String accessToken) {
		return cleverApiClient.getList(accessToken, "/v3.0/sections", CleverSection.class);
	}
}
