/*
 * Declares district operations: lookups by id, Clever id or account, a paged and filtered listing,
 * status changes, edits, and subscription changes driven by invoices. Reads come in two forms,
 * DistrictDTO from getAll and getById, and the District entity from the other getters.
 */
package com.fenvidor.focus.server.district.service;

import com.fenvidor.focus.server.district.dto.DistrictDTO;
import com.fenvidor.focus.server.district.entity.District;
import com.fenvidor.focus.server.freetrial.model.FocusOn;
import com.fenvidor.focus.server.invoice.entity.Invoice;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;

public interface DistrictService {
	
	List<DistrictDTO> getAll();
	
	DistrictDTO getById(long district_id);
	
	District getDistrictById(long district_id);
	
	District getDistrictByCleverId(String clever_id);

	District getDistrictByAccountId(long account_id);
	
	Page<District> getDistricts(String districtName, Integer pageNo, Integer pageSize, String sortBy, String orderBy);

	long getStudentsCountByDistrictId(long district_id);

	District activeDeactiveDistrict(long district_id, boolean active);

	Date getRenewalDate(long district_id);
	
	District findByAccountId(long account_id);

	/**
	 * fromFreeTrial tells the implementation whether the call comes from the free trial flow,
	 * which decides whether the trial record is updated too.
	 */
	District deleteDistrict(long district_id, boolean deleted, boolean fromFreeTrial);

	District editDistrict(long district_id, String district_name, FocusOn focus_on, String email, String city,
			String state, long number_of_youth, Date licence_key_expiry_date);

	District updateNumberOfYouthByDistrictId(long district_id, long number_of_youth);

	District renewSubscriptionByDistrictId(long district_id);

	/**
	 * addLicenseKey is the first-purchase path; updateSubscription picks between it, a youth count
	 * change and a renewal for each invoice.
	 */
	void addLicenseKey(Invoice invoice);

	void updateSubscription(Invoice invoice);

	District save(District district);

}
