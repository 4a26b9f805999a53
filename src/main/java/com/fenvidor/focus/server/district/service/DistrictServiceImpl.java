/*
 * Implements district management on two repositories: DistrictCoreRepository serves the DTO reads,
 * while DistrictRepository serves entity reads, paging and saves. Most mutating methods load the
 * district by id, throw a NOT_FOUND ResponseStatusException with a localized message when it is
 * absent, change fields and save it. A district without a license key is treated as on free trial,
 * so its expiry date and deletion also go through FreeTrialService. Invoices drive subscription
 * changes through updateSubscription, which picks adding a license key, changing the youth count,
 * or renewing.
 */
package com.fenvidor.focus.server.district.service;

import com.fenvidor.focus.server.account.service.AccountService;
import com.fenvidor.focus.server.district.dto.DistrictDTO;
import com.fenvidor.focus.server.district.entity.District;
import com.fenvidor.focus.server.district.repository.DistrictCoreRepository;
import com.fenvidor.focus.server.district.repository.DistrictRepository;
import com.fenvidor.focus.server.freetrial.entity.FreeTrial;
import com.fenvidor.focus.server.freetrial.model.FocusOn;
import com.fenvidor.focus.server.freetrial.model.OrganizationType;
import com.fenvidor.focus.server.freetrial.service.FreeTrialService;
import com.fenvidor.focus.server.invoice.entity.Invoice;
import com.fenvidor.focus.server.invoice.model.InvoiceType;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.organizationadmin.entity.OrganizationAdmin;
import com.fenvidor.focus.server.organizationadmin.service.OrganizationAdminService;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.school.service.SchoolService;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
public class DistrictServiceImpl implements DistrictService {
	
	@Autowired
	DistrictRepository districtRepository;

	/**
	 * Only getAll and getById use this repository; entity lookups and every save use
	 * districtRepository.
	 */
	@Autowired
	private DistrictCoreRepository districtCoreRepository;
	
	@Autowired
	SchoolService schoolService;
	
	@Autowired
	FreeTrialService freeTrialService;
	
	@Autowired
	OrganizationAdminService organizationAdminService;
	@Autowired
	AccountService accountService;
	@Autowired
	MessageService messageService;

	@Override
	public List<DistrictDTO> getAll() {
		return districtCoreRepository.findAll();
	}

	@Override
	public DistrictDTO getById(long district_id) {
		return districtCoreRepository.findById(district_id);
	}
	
	@Override
	public District getDistrictById(long district_id) {
		return districtRepository.findByDistrictId(district_id);
	}
	
	@Override
	public District getDistrictByCleverId(String clever_id) {
		return districtRepository.findByDistrictCleverId(clever_id);
	}
	
	@Override
	public District getDistrictByAccountId(long account_id) {
		// Delegates to findByAccountId, so it also gets the fallback through organization admin
		// accounts.
		return findByAccountId(account_id);
	}
	
	@Override
	public Page<District> getDistricts(String districtName, Integer pageNo, Integer pageSize, String sortBy, String orderBy) {
		// orderBy must not be null; any value other than exactly "desc" sorts ascending, so "DESC"
		// gives ascending order. PageRequest.of takes a zero-based page and rejects a negative
		// page or a size below one.
		Pageable paging = PageRequest.of(pageNo, pageSize, orderBy.equals("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending());
		Page<District> pagedResult = null;
		// A null or empty name lists every district instead of filtering.
		if (districtName != null && !districtName.isEmpty()) {
		  pagedResult = districtRepository.findByDistrictName(districtName, paging);
		} else {
		  pagedResult = districtRepository.findAllDistricts(paging);
		}
		return pagedResult;
	  }
	
	@Override
	public long getStudentsCountByDistrictId(long district_id) {
		// Sums one per-school count call for each school; a district with no schools gives 0.
		List<School> schools = schoolService.getSchoolsByDistrictId(district_id);
		long count = 0;
		for (School s : schools) {
			count = count + schoolService.getStudentsCountBySchoolId(s.getSchool_id());
		}
		return count;
	}

	@Override
	public District activeDeactiveDistrict(long district_id, boolean active) {
		District district = districtRepository.findByDistrictId(district_id);
		if(district == null) throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.large.organization.is.not.found"));
		district.setActive(active);
		return districtRepository.save(district);
	}
	@Override
	public Date getRenewalDate(long district_id) {
		District district = districtRepository.findByDistrictId(district_id);
		if(district == null) throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.large.organization.is.not.found"));
		// A licensed district keeps its own expiry date; an unlicensed one reports its free trial
		// end date instead.
		if(AppUtils.isNotNullOrEmpty(district.getLicense_key())) {
			return district.getLicence_key_expiry_date();
		}
		return freeTrialService.getFreeTrialByDistrictId(district.getDistrict_id()).getTrial_end_date();
	}

	@Override
	public District findByAccountId(long account_id) {
		// getting large organization by account id
		District district = districtRepository.findByAccountId(account_id);
		// determining from organization admin account
		if (district == null) {
			// If no district is linked to the account directly, the first LARGE_ORGANIZATION admin
			// for that account supplies a district id through its organization id; null is
			// returned when both lookups find nothing.
			List<OrganizationAdmin> organizationAdmins = organizationAdminService
					.findByOrganizationTypeAndAccountId(OrganizationType.LARGE_ORGANIZATION.toString(), account_id);
			if (!AppUtils.isNullOrEmpty(organizationAdmins)) {
				// With several matching admins only the first is used, so the service's result
				// order decides.
				OrganizationAdmin organizationAdmin = organizationAdmins.get(0);
				district = districtRepository.findByDistrictId(organizationAdmin.getOrganization_id());
			}
		}
		return district;
	}

	@Override
	public District deleteDistrict(long district_id, boolean deleted, boolean isFromFreeTrial) {
		District district = districtRepository.findByDistrictId(district_id);
		if (district == null)
			throw new ResponseStatusException(HttpStatus.NOT_FOUND,
					messageService.getMessage("the.large.organization.is.not.found"));
		district.setDeleted(deleted);
		// The free trial gets the same deleted flag only when the call is not from the free trial
		// flow and the district has no license key; licensed districts leave the trial record as
		// it is.
		if(!isFromFreeTrial && AppUtils.isNullOrEmpty(district.getLicense_key())) {
			freeTrialService.deleteFreeTrial(district.getDistrict_id(), OrganizationType.LARGE_ORGANIZATION, deleted);
		}
		return districtRepository.save(district);
	}

	@Override
	public District editDistrict(long district_id, String district_name, FocusOn focus_on, String email, String city,
			String state, long number_of_youth, Date licence_key_expiry_date) {
		District district = districtRepository.findByDistrictId(district_id);
		if (district == null)
			throw new ResponseStatusException(HttpStatus.NOT_FOUND,
					messageService.getMessage("the.large.organization.is.not.found"));

		// These checks run after the lookup, so a missing district is reported before any empty
		// field, and every failure here uses NOT_FOUND.
		if (AppUtils.isNullOrEmpty(district_name))
			throw new ResponseStatusException(HttpStatus.NOT_FOUND,
					messageService.getMessage("district.name.is.null.or.empty"));
		if (AppUtils.isNullOrEmpty(city))
			throw new ResponseStatusException(HttpStatus.NOT_FOUND,
					messageService.getMessage("city.is.null.or.empty"));
		if (AppUtils.isNullOrEmpty(state))
			throw new ResponseStatusException(HttpStatus.NOT_FOUND,
					messageService.getMessage("state.is.null.or.empty"));
		// updating email id
		accountService.changeEmail(district.getAccount_id(), email);

		// Name, focus, city, state and youth count are set on the district whatever its license
		// state; only the expiry date goes to one place or the other.
		district.setDistrict_name(district_name);
		district.setFocus_on(focus_on);
		district.setCity(city);
		district.setState(state);
		district.setNumber_of_youth(number_of_youth);
		// free trial accounts keep their expiry date on the free trial; licensed
		// accounts keep it on the district.
		if (AppUtils.isNullOrEmpty(district.getLicense_key())) {
			// The free trial copy also gets the new name and focus, so both records show the same
			// values.
			freeTrialService.editFreeTrial(district.getDistrict_id(), OrganizationType.LARGE_ORGANIZATION, district_name,
					focus_on, licence_key_expiry_date);
		} else {
			district.setLicence_key_expiry_date(licence_key_expiry_date);
		}
		return districtRepository.save(district);
	}

	@Override
	public District updateNumberOfYouthByDistrictId(long district_id, long number_of_youth) {
		District district = districtRepository.findByDistrictId(district_id);
		if (district == null)
			throw new ResponseStatusException(HttpStatus.NOT_FOUND,
					messageService.getMessage("the.large.organization.is.not.found"));
		// adding number of youth
		district.setNumber_of_youth(number_of_youth);
		return districtRepository.save(district);
	}

	@Override
	public District renewSubscriptionByDistrictId(long district_id) {
		District district = districtRepository.findByDistrictId(district_id);
		if (district == null)
			throw new ResponseStatusException(HttpStatus.NOT_FOUND,
					messageService.getMessage("the.large.organization.is.not.found"));
		// increasing date by 12 months
		district.setLicence_key_expiry_date(DateUtils.getNextYearDateFromToday());
		// Renewal also reactivates a district that was deactivated.
		district.setActive(true);
		return districtRepository.save(district);
	}

	@Override
	public void addLicenseKey(Invoice invoice) {
		District district = getDistrictById(invoice.getOrganization_id());
		// Takes the key from the invoice, stamps today as the added date, sets expiry a year ahead
		// and activates the district.
		district.setLicense_key(invoice.getLicense_key());
		district.setLicence_key_added_date(new Date());
		district.setLicence_key_expiry_date(DateUtils.getNextYearDateFromToday());
		district.setActive(true);
		// Only an INCREASE_NO_OF_YOUTH invoice changes the youth count here; other types leave it
		// as it was.
		if(invoice.getInvoice_type().equals(InvoiceType.INCREASE_NO_OF_YOUTH)) {
			district.setNumber_of_youth(invoice.getNumber_of_youth());
		}
		// Once licensed, getRenewalDate and editDistrict use the district's own expiry date, so
		// any free trial record for it is deleted after the save.
		districtRepository.save(district);
		FreeTrial freeTrial = freeTrialService.findByOrganizationTypeAndOrganizationId(OrganizationType.LARGE_ORGANIZATION.toString(), district.getDistrict_id());
		if(freeTrial != null) {
			freeTrialService.deleteById(freeTrial.getFree_trial_id());
		}
	}
	
	@Override
	public void updateSubscription(Invoice invoice) {
		//If invoice is of initial purchase we will add license key. So always before we update subsciption we check if license key is present and if present add the license key.
		if(!AppUtils.isNullOrEmpty(invoice.getLicense_key())) {
			addLicenseKey(invoice);
		}
		else if(invoice.getInvoice_type().equals(InvoiceType.INCREASE_NO_OF_YOUTH)) {
			updateNumberOfYouthByDistrictId(invoice.getOrganization_id(), invoice.getNumber_of_youth());
		}
		else if(invoice.getInvoice_type().equals(InvoiceType.RENEW_SUBSCRIPTION)) {
			renewSubscriptionByDistrictId(invoice.getOrganization_id());
		}
	}

	@Override
	public District save(District district) {
		// Saves the entity as given, with no existence check or validation.
		return districtRepository.save(district);
	}

}
