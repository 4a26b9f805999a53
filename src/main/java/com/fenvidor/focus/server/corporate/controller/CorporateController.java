/*
 * Exposes a corporate read and the new-notifications flag as POST endpoints under api/corporate.
 * It calls CorporateRepository directly, not through the service layer, and both bodies arrive as
 * JSON request objects.
 */
package com.fenvidor.focus.server.corporate.controller;

import com.fenvidor.focus.server.corporate.entity.Corporate;
import com.fenvidor.focus.server.corporate.repository.CorporateRepository;
import com.fenvidor.focus.server.corporate.request.SetNewNotificationsForCorporateRequest;
import com.fenvidor.focus.server.toppicks.request.GetByIdRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * The endpoints CorporateClient calls.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/corporate")
public class CorporateController {

	@Autowired
	private CorporateRepository corporateRepository;

	/**
	 * An unknown corporate (or id 0) is answered with an empty body.
	 */
	@PostMapping("/get-by-id")
	public @ResponseBody ResponseEntity<Corporate> getById(@RequestBody GetByIdRequest request) {
		// The status stays 200 even when nothing is found, so callers must test the body, not the
		// status.
		return new ResponseEntity<>(corporateRepository.findById(request.getId()).orElse(null), HttpStatus.OK);
	}

	/**
	 * Answers 200 with no body once the native UPDATE has run, which happens in the repository
	 * method's own transaction. An id with no row changes nothing and still gets 200.
	 */
	@PostMapping("/set-new-notifications")
	public ResponseEntity<Void> setNewNotifications(@RequestBody SetNewNotificationsForCorporateRequest request) {
		corporateRepository.updateNewNotificationsById(request.getCorporate_id(), request.isNew_notifications());
		return new ResponseEntity<>(HttpStatus.OK);
	}

}
