package com.fenvidor.focus.server.freetrial.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvidor.focus.server.freetrial.model.FocusOn;
import com.fenvidor.focus.server.freetrial.model.OrganizationType;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * The free trial of an organization without a licence key: organization_id is a school_id,
 * district_id or corporate_id as organization_type says. The trial runs until trial_end_date.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class FreeTrial {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long free_trial_id;
	// This is a plain id, not a relation; it means nothing without organization_type.
	private long organization_id;
	// Stored by name, so renaming an OrganizationType constant stops existing rows from matching.
	@Enumerated(EnumType.STRING)
	private OrganizationType organization_type;
	private String name_of_organization;
	@Enumerated(EnumType.STRING)
	private FocusOn focus_on;
	private Date trial_end_date;
	// A soft-delete flag: active checks skip flagged rows, but the by-organization lookup still
	// returns them.
	private boolean deleted;

}
