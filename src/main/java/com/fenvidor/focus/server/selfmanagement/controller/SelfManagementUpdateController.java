package com.fenvidor.focus.server.selfmanagement.controller;

import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.responsibledecisionmaking.request.GetByStudentIdsAndFromDateAndToDateRequest;
import com.fenvidor.focus.server.selfmanagement.service.SelfManagementUpdateService;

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
 * The endpoint SelfManagementUpdateClient calls.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/self-management")
public class SelfManagementUpdateController {

	@Autowired
	private SelfManagementUpdateService selfManagementUpdateService;

	@PostMapping("/get-occurrence-and-occurrence-average-by-student-ids-and-from-date-and-to-date")
	public @ResponseBody ResponseEntity<List<OccurrenceAndOccurrenceAverage>> getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
			@RequestBody GetByStudentIdsAndFromDateAndToDateRequest request) {
		return new ResponseEntity<>(selfManagementUpdateService.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
				request.getStudent_ids(), request.getFrom_date(), request.getTo_date()), HttpStatus.OK);
	}

}
