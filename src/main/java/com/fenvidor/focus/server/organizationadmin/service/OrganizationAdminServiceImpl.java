/*
 * Service for OrganizationAdmin that hands the type-and-account lookup straight to the
 * repository's native query.
 */
package com.fenvidor.focus.server.organizationadmin.service;

import com.fenvidor.focus.server.organizationadmin.entity.OrganizationAdmin;
import com.fenvidor.focus.server.organizationadmin.repository.OrganizationAdminRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrganizationAdminServiceImpl implements OrganizationAdminService {

	@Autowired
	OrganizationAdminRepository organizationAdminRepository;

	@Override
	public List<OrganizationAdmin> findByOrganizationTypeAndAccountId(String organization_type, long account_id) {
		// organization_type is not converted here, so callers must already pass the
		// OrganizationType name, not a display label.
		return organizationAdminRepository.findByOrganizationTypeAndAccountId(organization_type, account_id);
	}

}
