/*
 * Three POST endpoints under api/standard, each handing straight to StandardService and wrapping
 * the result in a 200 response; browser calls from one local origin are allowed through
 * @CrossOrigin.
 */
package com.fenvidor.focus.server.standard.controller;

import com.fenvidor.focus.server.standard.dto.StandardDTO;
import com.fenvidor.focus.server.standard.request.GetByStandardIdRequest;
import com.fenvidor.focus.server.standard.service.StandardService;

import java.util.Set;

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
 * The endpoints StandardClient calls.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/standard")
public class StandardController {

	@Autowired
	private StandardService standardService;

	/**
	 * An unknown standard (or id 0) is answered with an empty body.
	 */
	@PostMapping("/get-by-id")
	public @ResponseBody ResponseEntity<StandardDTO> getById(@RequestBody GetByStandardIdRequest request) {
		// Even when the service returns null the status stays 200 OK, so callers must test the
		// body rather than the status.
		return new ResponseEntity<>(standardService.getStandardDTOById(request.getStandard_id()), HttpStatus.OK);
	}

	@PostMapping("/get-3-5-standard-ids")
	public @ResponseBody ResponseEntity<Set<Long>> get3_5StandardIds() {
		// The set keeps the repository's ascending standard_id order, so the JSON array comes out
		// sorted; only grade id 2 is covered.
		return new ResponseEntity<>(standardService.get3_5StandardIds(), HttpStatus.OK);
	}

	@PostMapping("/get-6-12-standard-ids")
	public @ResponseBody ResponseEntity<Set<Long>> get6_12StandardIds() {
		// Standards of grade ids 3 and 4 together, again in ascending standard_id order.
		return new ResponseEntity<>(standardService.get6_12StandardIds(), HttpStatus.OK);
	}

}
