/*
 * Flat Lombok row with a builder that mixes licence data, status flags, address and contact fields
 * for the organization list pages.
 */
package com.fenvidor.focus.server.organization.dto;

import java.util.Date;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One district (organization_type LARGE_ORGANIZATION) or school (ORGANIZATION) of the combined
 * organization view of OrganizationRepositoryImpl.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OrganizationDTO {
	private UUID uuid;
	private long organization_id;
	private String name_of_organization;
	private String organization_type;
	private String license_key;
	/**
	 * The date fields are spelled licence_ while license_key is spelled license_; the field names
	 * become the accessor and JSON names, so each spelling must be kept.
	 */
	private Date licence_key_added_date;
	/**
	 * This is the date that GetOrganizationsRequest's fromDate and toDate bound.
	 */
	private Date licence_key_expiry_date;
	private boolean active;
	private boolean deleted;
	private String address;
	private String city;
	private String state;
	private int number_of_youth;
	private String focus_on;
	private String email;
	private Date createdAt;
}
