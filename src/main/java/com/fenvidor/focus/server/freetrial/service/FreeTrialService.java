package com.fenvidor.focus.server.freetrial.service;

import com.fenvidor.focus.server.freetrial.entity.FreeTrial;
import com.fenvidor.focus.server.freetrial.model.FocusOn;
import com.fenvidor.focus.server.freetrial.model.OrganizationType;

import java.util.Date;

/**
 * Free trials of schools (ORGANIZATION), districts (LARGE_ORGANIZATION) and corporates
 * (CORPORATE), read from the free_trial rows.
 */
public interface FreeTrialService {

	/**
	 * A trial is active when the organization has a free_trial row, not deleted, whose end date is
	 * still in the future. No row means no active trial.
	 */
	boolean checkTrialActiveBySchoolId(long school_id);

	/**
	 * Same rule as for schools, for a district (LARGE_ORGANIZATION).
	 */
	boolean checkTrialActiveByDistrictId(long district_id);

	/**
	 * Same rule as for schools, for a corporate (CORPORATE).
	 */
	boolean checkTrialActiveByCorporateId(long corporate_id);

	/**
	 * The organization's trial (deleted or not), or null when it has none.
	 */
	FreeTrial getFreeTrialBySchoolId(long school_id);

	/**
	 * Same as getFreeTrialBySchoolId, for a district.
	 */
	FreeTrial getFreeTrialByDistrictId(long district_id);

	/**
	 * Same as getFreeTrialBySchoolId, for a corporate.
	 */
	FreeTrial getFreeTrialByCorporateId(long corporate_id);

	/**
	 * organization_type should be an OrganizationType name such as "CORPORATE". Other text matches
	 * no row written through the entity.
	 */
	FreeTrial findByOrganizationTypeAndOrganizationId(String organization_type, long organization_id);

	/**
	 * Flags the organization's trial deleted or not; nothing happens when it has no trial.
	 */
	void deleteFreeTrial(long organization_id, OrganizationType organization_type, boolean deleted);

	/**
	 * Changes the name, focus and end date of the organization's trial; nothing happens (and no
	 * trial is made) when it has none.
	 */
	void editFreeTrial(long organization_id, OrganizationType organization_type, String name_of_organization,
			FocusOn focus_on, Date trial_end_date);

	/**
	 * Removes the row outright, unlike deleteFreeTrial, which only sets the flag.
	 */
	void deleteById(long free_trial_id);

}
