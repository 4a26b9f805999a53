/*
 * Serves every sub_mood_and_standard row over HTTP. A POST to api/sub-mood-and-standard/get-all
 * calls SubMoodAndStandardService.getAll and returns the list with status 200. No body or
 * parameter is read, so the whole table is sent on every call, with no narrowing by mood or
 * standard.
 */
package com.fenvidor.focus.server.submoodandstandard.controller;

import com.fenvidor.focus.server.submoodandstandard.dto.SubMoodAndStandardDTO;
import com.fenvidor.focus.server.submoodandstandard.service.SubMoodAndStandardService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The endpoint SubMoodAndStandardClient calls.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/sub-mood-and-standard")
public class SubMoodAndStandardController {

	@Autowired
	private SubMoodAndStandardService subMoodAndStandardService;

	@PostMapping("/get-all")
	public ResponseEntity<List<SubMoodAndStandardDTO>> getAll() {
		return new ResponseEntity<>(subMoodAndStandardService.getAll(), HttpStatus.OK);
	}

}
