package com.fenvidor.focus.server.organization.repository;

import com.fenvidor.focus.server.organization.dto.OrganizationDTO;
import com.fenvidor.focus.server.organization.request.GetOrganizationsRequest;

import org.springframework.data.domain.Page;

/**
 * Districts and schools read together as organizations (not a Spring Data repository).
 */
public interface OrganizationRepository {

	Page<OrganizationDTO> getActiveOrganizations(GetOrganizationsRequest request);

	/**
	 * Takes the same request type as getActiveOrganizations.
	 */
	Page<OrganizationDTO> getInactiveOrganizations(GetOrganizationsRequest request);

}
