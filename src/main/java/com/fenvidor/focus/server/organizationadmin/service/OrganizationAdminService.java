package com.fenvidor.focus.server.organizationadmin.service;

import com.fenvidor.focus.server.organizationadmin.entity.OrganizationAdmin;

import java.util.List;

/**
 * A read-only lookup of admin rows; nothing here creates or removes them.
 */
public interface OrganizationAdminService {

	/**
	 * The admin rows of the account for that organization type (an OrganizationType name), oldest
	 * first; an empty list when there is none.
	 */
	List<OrganizationAdmin> findByOrganizationTypeAndAccountId(String organization_type, long account_id);

}
