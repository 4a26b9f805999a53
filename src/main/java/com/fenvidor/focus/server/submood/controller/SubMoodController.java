/*
 * Serves the full list of sub moods over HTTP. A POST to api/sub-mood/get-all-sub-moods goes
 * straight to SubMoodService, and its list comes back with status 200; no request body is read.
 */
package com.fenvidor.focus.server.submood.controller;

import com.fenvidor.focus.server.submood.dto.SubMoodDTO;
import com.fenvidor.focus.server.submood.service.SubMoodService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The endpoint SubMoodClient calls.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/sub-mood")
public class SubMoodController {

	@Autowired
	private SubMoodService subMoodService;

	/**
	 * The mapping is POST even though nothing is sent, so a GET to this path is not handled here.
	 */
	@PostMapping("/get-all-sub-moods")
	public ResponseEntity<List<SubMoodDTO>> getAllSubMoods() {
		return new ResponseEntity<>(subMoodService.getAllSubMoods(), HttpStatus.OK);
	}

}
