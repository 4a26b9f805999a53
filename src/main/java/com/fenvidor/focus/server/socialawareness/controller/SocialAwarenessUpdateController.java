package com.fenvidor.focus.server.socialawareness.controller;

import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.responsibledecisionmaking.request.GetByStudentIdsAndFromDateAndToDateRequest;
import com.fenvidor.focus.server.socialawareness.service.SocialAwarenessUpdateService;

import java.util.List;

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
 * The endpoint SocialAwarenessUpdateClient calls.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/social-awareness")
public class SocialAwarenessUpdateController {

	@Autowired
	private SocialAwarenessUpdateService socialAwarenessUpdateService;

	@PostMapping("/get-occurrence-and-occurrence-average-by-student-ids-and-from-date-and-to-date")
	public @ResponseBody ResponseEntity<List<OccurrenceAndOccurrenceAverage>> getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
			@RequestBody GetByStudentIdsAndFromDateAndToDateRequest request) {
		return new ResponseEntity<>(socialAwarenessUpdateService.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
				request.getStudent_ids(), request.getFrom_date(), request.getTo_date()), HttpStatus.OK);
	}

}
