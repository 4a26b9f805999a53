/*
 * Maps the organization vocabulary onto the school and district services. Activating or
 * deactivating an ORGANIZATION is handed to SchoolService, and a LARGE_ORGANIZATION to
 * DistrictService. Each call returns whatever entity that service gives back.
 */
package com.fenvidor.focus.server.organization.service;

import com.fenvidor.focus.server.district.entity.District;
import com.fenvidor.focus.server.district.service.DistrictService;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.school.service.SchoolService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrganizationServiceImpl implements OrganizationService {

	@Autowired
	SchoolService schoolService;

	@Autowired
	DistrictService districtService;

	@Override
	public School activeDeactiveOrganization(long school_id, boolean active) {
		// Lookup and saving happen in the school service; this method adds no checks.
		return schoolService.activeDeactiveSchool(school_id, active);
	}

	@Override
	public District activeDeactiveLargeOrganization(long district_id, boolean active) {
		return districtService.activeDeactiveDistrict(district_id, active);
	}

}
