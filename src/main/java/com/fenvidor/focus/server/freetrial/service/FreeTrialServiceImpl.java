/*
 * Answers free-trial questions for schools, districts and corporates by turning each into an
 * organization type name and an id for the repository. A trial is active when at least one of its
 * rows is not deleted and ends after now. Lookups return the single row that ends last.
 * deleteFreeTrial and editFreeTrial read that row, change it and save it, so with several rows
 * they act only on the latest-ending one.
 */
package com.fenvidor.focus.server.freetrial.service;

import com.fenvidor.focus.server.freetrial.entity.FreeTrial;
import com.fenvidor.focus.server.freetrial.model.FocusOn;
import com.fenvidor.focus.server.freetrial.model.OrganizationType;
import com.fenvidor.focus.server.freetrial.repository.FreeTrialRepository;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FreeTrialServiceImpl implements FreeTrialService {

	@Autowired
	FreeTrialRepository freeTrialRepository;

	@Override
	public boolean checkTrialActiveBySchoolId(long school_id) {
		return isTrialActive(OrganizationType.ORGANIZATION, school_id);
	}

	@Override
	public boolean checkTrialActiveByDistrictId(long district_id) {
		return isTrialActive(OrganizationType.LARGE_ORGANIZATION, district_id);
	}

	@Override
	public boolean checkTrialActiveByCorporateId(long corporate_id) {
		return isTrialActive(OrganizationType.CORPORATE, corporate_id);
	}

	private boolean isTrialActive(OrganizationType organization_type, long organization_id) {
		// now is the server clock at call time, and the query's strict ">" makes a trial that ends
		// exactly now inactive. For example, with an end of 10:00 and a check at 10:00, the count
		// is 0 and the result is false.
		return freeTrialRepository.countActiveByOrganizationTypeAndOrganizationId(organization_type.name(),
				organization_id, new Date()) > 0;
	}

	@Override
	public FreeTrial getFreeTrialBySchoolId(long school_id) {
		// name() gives the same text that EnumType.STRING stores in organization_type, so the
		// native query's string comparison matches.
		return findByOrganizationTypeAndOrganizationId(OrganizationType.ORGANIZATION.name(), school_id);
	}

	@Override
	public FreeTrial getFreeTrialByDistrictId(long district_id) {
		return findByOrganizationTypeAndOrganizationId(OrganizationType.LARGE_ORGANIZATION.name(), district_id);
	}

	@Override
	public FreeTrial getFreeTrialByCorporateId(long corporate_id) {
		return findByOrganizationTypeAndOrganizationId(OrganizationType.CORPORATE.name(), corporate_id);
	}

	@Override
	public FreeTrial findByOrganizationTypeAndOrganizationId(String organization_type, long organization_id) {
		return freeTrialRepository.findByOrganizationTypeAndOrganizationId(organization_type, organization_id);
	}

	@Override
	public void deleteFreeTrial(long organization_id, OrganizationType organization_type, boolean deleted) {
		FreeTrial freeTrial = findByOrganizationTypeAndOrganizationId(organization_type.name(), organization_id);
		if (freeTrial != null) {
			// This is a soft flag. The lookup also returns deleted rows, so calling again with
			// false restores the trial.
			freeTrial.setDeleted(deleted);
			freeTrialRepository.save(freeTrial);
		}
	}

	@Override
	public void editFreeTrial(long organization_id, OrganizationType organization_type, String name_of_organization,
			FocusOn focus_on, Date trial_end_date) {
		FreeTrial freeTrial = findByOrganizationTypeAndOrganizationId(organization_type.name(), organization_id);
		if (freeTrial != null) {
			freeTrial.setName_of_organization(name_of_organization);
			freeTrial.setFocus_on(focus_on);
			freeTrial.setTrial_end_date(trial_end_date);
			// All three fields are overwritten, a null argument included.
			freeTrialRepository.save(freeTrial);
		}
	}

	@Override
	public void deleteById(long free_trial_id) {
		// Removes the row itself, unlike deleteFreeTrial, which only flags it.
		freeTrialRepository.deleteById(free_trial_id);
	}

}
