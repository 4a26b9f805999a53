package com.fenvidor.focus.server.corporate.service;

import com.fenvidor.focus.server.corporate.entity.Corporate;
import com.fenvidor.focus.server.corporate.response.TheDailyClymbResponse;
import com.fenvidor.focus.server.parent.request.TheDailyClymbRequest;

import java.util.Date;
import java.util.List;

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

	/**
	 * Sets the active flag and saves. An unknown id raises 404 NOT_FOUND; otherwise the saved
	 * corporate is returned.
	 */
	Corporate activeDeactiveCorporate(long corporate_id, boolean active);

	/**
	 * Students whose parent belongs to the corporate; 0 for an unknown id.
	 */
	long getStudentsCountByCorporateId(long corporate_id);

	/**
	 * Every corporate, by id.
	 */
	List<Corporate> getCorporates();

	/**
	 * The Daily Clymb of the corporate for the request's day (the calendar day of request.today in
	 * its zone): half of its youths or more reached the happiness altitude that day.
	 */
	TheDailyClymbResponse theDailyClymb(Corporate corporate, TheDailyClymbRequest request);

}
