package com.fenvidor.focus.server.organization.service;

import com.fenvidor.focus.server.district.entity.District;
import com.fenvidor.focus.server.school.entity.School;

/**
 * Activation of organizations: a school is an ORGANIZATION, a district a LARGE_ORGANIZATION.
 */
public interface OrganizationService {

	/**
	 * Delegates to SchoolService; the district variant below delegates to DistrictService.
	 */
	School activeDeactiveOrganization(long school_id, boolean active);

	District activeDeactiveLargeOrganization(long district_id, boolean active);

}
