package com.fenvidor.focus.server.freetrial.model;

/**
 * The kind of a paying organization: ORGANIZATION is a school, LARGE_ORGANIZATION a district,
 * CORPORATE a corporate. Stored by name (free_trial.organization_type,
 * organization_admin.organization_type); toString() is the name.
 */
public enum OrganizationType {
	/**
	 * Renaming a constant breaks existing rows and the repository's string comparisons.
	 */
	ORGANIZATION,
	LARGE_ORGANIZATION,
	CORPORATE
}
