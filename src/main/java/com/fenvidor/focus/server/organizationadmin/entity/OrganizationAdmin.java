package com.fenvidor.focus.server.organizationadmin.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvidor.focus.server.freetrial.model.OrganizationType;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * An account that administers an organization besides the organization's own account:
 * organization_id is a school_id (ORGANIZATION) or a district_id (LARGE_ORGANIZATION).
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class OrganizationAdmin {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long organization_admin_id;
	private long account_id;
	// organization_id has no foreign key, and whether it is read as a school or a district depends
	// on organization_type, so both must change together.
	private long organization_id;
	// Stored as the enum name, which the repository's native query compares as a String.
	@Enumerated(EnumType.STRING)
	private OrganizationType organization_type;

}
