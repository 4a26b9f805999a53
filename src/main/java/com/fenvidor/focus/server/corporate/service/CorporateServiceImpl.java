/*
 * Implements corporate lookups, activation, renewal dates and the Daily Clymb on top of
 * CorporateRepository. FreeTrialService supplies trial end dates, and MessageService supplies the
 * not-found text. Lookups by id go through getCorporateById, and the renewal and activation
 * methods turn its null into a 404 ResponseStatusException. theDailyClymb turns a zoned day into a
 * half-open date range and compares two counts from native queries.
 */
package com.fenvidor.focus.server.corporate.service;

import com.fenvidor.focus.server.corporate.entity.Corporate;
import com.fenvidor.focus.server.corporate.repository.CorporateRepository;
import com.fenvidor.focus.server.corporate.response.TheDailyClymbResponse;
import com.fenvidor.focus.server.freetrial.entity.FreeTrial;
import com.fenvidor.focus.server.freetrial.service.FreeTrialService;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.parent.request.TheDailyClymbRequest;
import com.fenvidor.focus.server.utils.AppUtils;

import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
public class CorporateServiceImpl implements CorporateService {

	@Autowired
	CorporateRepository corporateRepository;

	@Autowired
	FreeTrialService freeTrialService;

	@Autowired
	MessageService messageService;

	@Override
	public Corporate getCorporateById(long corporate_id) {
		return corporateRepository.findById(corporate_id).orElse(null);
	}

	@Override
	public Date getRenewalDate(long corporate_id) {
		Corporate corporate = getCorporateById(corporate_id);
		if (corporate == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.corporate.is.not.found"));
		}
		// When a licence key is present, its expiry date is returned as is, even if that date is
		// null. Otherwise the free trial's end date is used.
		if (AppUtils.isNotNullOrEmpty(corporate.getLicense_key())) {
			return corporate.getLicence_key_expiry_date();
		}
		FreeTrial freeTrial = freeTrialService.getFreeTrialByCorporateId(corporate.getCorporate_id());
		return freeTrial == null ? null : freeTrial.getTrial_end_date();
	}

	@Override
	public Corporate activeDeactiveCorporate(long corporate_id, boolean active) {
		Corporate corporate = getCorporateById(corporate_id);
		if (corporate == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.corporate.is.not.found"));
		}
		// Only active changes; save writes the whole entity back and returns the saved instance.
		corporate.setActive(active);
		return corporateRepository.save(corporate);
	}

	@Override
	public long getStudentsCountByCorporateId(long corporate_id) {
		return corporateRepository.getStudentsCountByCorporateId(corporate_id);
	}

	@Override
	public List<Corporate> getCorporates() {
		return corporateRepository.findAllOrderByCorporateIdASC();
	}

	@Override
	public TheDailyClymbResponse theDailyClymb(Corporate corporate, TheDailyClymbRequest request) {
		// A missing request or a missing today falls back to the server clock and its default
		// zone.
		ZonedDateTime today = request != null && request.getToday() != null ? request.getToday() : ZonedDateTime.now();
		// Midnight in the caller's zone: today at 15:30 in UTC-5 gives 00:00 that day in UTC-5,
		// which is 05:00 UTC. plusDays then ends the window one local day later, even across a
		// clock change.
		ZonedDateTime startOfDay = today.toLocalDate().atStartOfDay(today.getZone());
		Date fromDate = Date.from(startOfDay.toInstant());
		Date toDate = Date.from(startOfDay.plusDays(1).toInstant());
		long youths = corporateRepository.getStudentsCountByCorporateId(corporate.getCorporate_id());
		// With no youths, the second query is skipped and the flag below stays false.
		long reached = youths == 0 ? 0
				: corporateRepository.getStudentsCountReachedHappinessAltitudeByCorporateId(corporate.getCorporate_id(), fromDate, toDate);
		// The half test uses reached * 2 >= youths, avoiding division: 3 of 6 gives 6 >= 6, true,
		// while 2 of 5 gives 4 >= 5, false.
		return TheDailyClymbResponse.builder()
				.corporate_id(corporate.getCorporate_id())
				.number_of_youths(youths)
				.number_of_youths_reached_happiness_altitude(reached)
				.halfOfTheClymbersHaveReachedHappinessAltitude(youths > 0 && reached * 2 >= youths)
				.build();
	}

}
