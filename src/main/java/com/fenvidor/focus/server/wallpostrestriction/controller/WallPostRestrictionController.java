/*
 * Exposes the wall post restriction service over two POST endpoints. Each endpoint reads only the
 * student id from the JSON body and returns the service's result with status 200. The controller
 * keeps no state, and the endpoints can be called in any order.
 */
package com.fenvidor.focus.server.wallpostrestriction.controller;

import com.fenvidor.focus.server.wallpostreaction.response.IsBlockedResponse;
import com.fenvidor.focus.server.wallpostrestriction.dto.WallPostRestrictionDTO;
import com.fenvidor.focus.server.wallpostrestriction.service.WallPostRestrictionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The endpoints WallPostRestrictionClient calls; only the request's student_id is read.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/wall-post-restriction")
public class WallPostRestrictionController {

	/**
	 * Field-injected by Spring, so it is set only when Spring creates the controller.
	 */
	@Autowired
	private WallPostRestrictionService wallPostRestrictionService;

	@PostMapping("/is-blocked")
	public ResponseEntity<IsBlockedResponse> isBlocked(@RequestBody WallPostRestrictionDTO request) {
		// Always answers 200. A student with no restriction row still gets a body, with blocked
		// false and no restriction in it.
		return new ResponseEntity<>(wallPostRestrictionService.isBlocked(request.getStudent_id()), HttpStatus.OK);
	}

	@PostMapping("/increment-count")
	public ResponseEntity<WallPostRestrictionDTO> incrementCount(@RequestBody WallPostRestrictionDTO request) {
		// Each call counts one unacceptable post, so repeating a request counts it again.
		return new ResponseEntity<>(wallPostRestrictionService.incrementCount(request.getStudent_id()), HttpStatus.OK);
	}

}
