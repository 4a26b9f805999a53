package com.fenvidor.focus.server.corporate.service;

import com.fenvidor.focus.server.corporate.entity.Corporate;

import java.util.Date;

public interface CorporateService {

	/**
	 * null when there is no such corporate.
	 */
	Corporate getCorporateById(long corporate_id);

	/**
	 * The licence expiry date for a licensed corporate, otherwise the end date of its free trial
	 * (null when it has none).
	 */
	Date getRenewalDate(long corporate_id);

	Corporate activeDeactiveCorporate(long corporate_id, boolean active);

	long getStudentsCountByCorporateId(long corporate_id);

}
