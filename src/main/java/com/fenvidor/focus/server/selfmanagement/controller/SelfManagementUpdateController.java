/*
 * Exposes POST endpoints under api/self-management; each unpacks its request body, passes the
 * fields straight to SelfManagementUpdateService and wraps the result in a 200 response. Several
 * endpoints reuse request types of the responsible decision making package, and paging uses the
 * compass dashboard's travel log request. Only create reads the Authorization header: it asks
 * AuthService for the token's student and overwrites the body's student_id before saving, so the
 * body's own student_id is never used.
 */
package com.fenvidor.focus.server.selfmanagement.controller;

import com.fenvidor.focus.server.assessment.model.CategoryAndScore;
import com.fenvidor.focus.server.auth.service.AuthService;
import com.fenvidor.focus.server.compassdashboard.request.GetTravelLogForStudentRequest;
import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.responsibledecisionmaking.model.AssessmentOccurrenceByStandards;
import com.fenvidor.focus.server.responsibledecisionmaking.request.GetByStudentIdAndFromDateAndToDateRequest;
import com.fenvidor.focus.server.responsibledecisionmaking.request.GetByStudentIdsAndFromDateAndToDateRequest;
import com.fenvidor.focus.server.responsibledecisionmaking.request.GetCategoryAndScoreByIdAndScoreRequest;
import com.fenvidor.focus.server.selfmanagement.dto.SelfManagementUpdateDTO;
import com.fenvidor.focus.server.selfmanagement.entity.SelfManagementUpdate;
import com.fenvidor.focus.server.selfmanagement.service.SelfManagementUpdateService;
import com.fenvidor.focus.server.selfmanagement.wrapper.SelfManagementUpdateWrapper;
import com.fenvidor.focus.server.toppicks.request.GetByIdRequest;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * A student's self management updates, and the endpoint SelfManagementUpdateClient calls.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/self-management")
public class SelfManagementUpdateController {

	@Autowired
	private SelfManagementUpdateService selfManagementUpdateService;

	@Autowired
	private AuthService authService;

	/**
	 * Passes the request's set of students and its two dates on unchanged; any check on them
	 * happens in the service.
	 */
	@PostMapping("/get-occurrence-and-occurrence-average-by-student-ids-and-from-date-and-to-date")
	public @ResponseBody ResponseEntity<List<OccurrenceAndOccurrenceAverage>> getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
			@RequestBody GetByStudentIdsAndFromDateAndToDateRequest request) {
		return new ResponseEntity<>(selfManagementUpdateService.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
				request.getStudent_ids(), request.getFrom_date(), request.getTo_date()), HttpStatus.OK);
	}

	/**
	 * The token's student is the update's student.
	 */
	@PostMapping("/create")
	public @ResponseBody ResponseEntity<SelfManagementUpdate> create(@RequestHeader("Authorization") String token, @RequestBody SelfManagementUpdate request) {
		// The token lookup runs before the service call, so if it throws, nothing is saved.
		request.setStudent_id(authService.isStudent(token).getStudent_id());
		return new ResponseEntity<>(selfManagementUpdateService.createSelfManagementUpdate(request), HttpStatus.OK);
	}

	/**
	 * Answers the DTO form of an update, whereas /get-self-management-update-by-id answers the
	 * stored entity itself.
	 */
	@PostMapping("/get-by-id")
	public @ResponseBody ResponseEntity<SelfManagementUpdateDTO> getById(@RequestBody GetByIdRequest request) {
		return new ResponseEntity<>(selfManagementUpdateService.getById(request.getId()), HttpStatus.OK);
	}

	@PostMapping("/get-self-management-update-by-id")
	public @ResponseBody ResponseEntity<SelfManagementUpdate> getSelfManagementUpdateById(@RequestBody GetByIdRequest request) {
		return new ResponseEntity<>(selfManagementUpdateService.getSelfManagementUpdateById(request.getId()), HttpStatus.OK);
	}

	/**
	 * sortBy names a field of the update, such as createdAt.
	 */
	@PostMapping("/get-by-student-id")
	public @ResponseBody ResponseEntity<Page<SelfManagementUpdateWrapper>> getByStudentId(@RequestBody GetTravelLogForStudentRequest request) {
		// Page number, size, sort property and direction come straight from the request, and the
		// service turns them into a page of wrappers.
		return new ResponseEntity<>(selfManagementUpdateService.getByStudentId(
				request.getStudent_id(), request.getPageNo(), request.getPageSize(), request.getSortBy(), request.getOrderBy()), HttpStatus.OK);
	}

	/**
	 * sortBy names a field of the update, such as createdAt.
	 */
	@PostMapping("/get-self-management-update-log-by-student-id")
	public @ResponseBody ResponseEntity<Page<SelfManagementUpdateWrapper>> getSelfManagementUpdateLogByStudentId(@RequestBody GetTravelLogForStudentRequest request) {
		return new ResponseEntity<>(selfManagementUpdateService.getSelfManagementUpdateLogByStudentId(
				request.getStudent_id(), request.getPageNo(), request.getPageSize(), request.getSortBy(), request.getOrderBy()), HttpStatus.OK);
	}

	/**
	 * from_date and to_date stay day strings here and reach the service unparsed.
	 */
	@PostMapping("/find-by-student-id-and-between-from-date-and-end-date")
	public @ResponseBody ResponseEntity<List<SelfManagementUpdate>> findByStudentIdAndBetweenFromDateAndEndDate(@RequestBody GetByStudentIdAndFromDateAndToDateRequest request) {
		return new ResponseEntity<>(selfManagementUpdateService.findByStudentIdAndBetweenFromDateAndEndDate(
				request.getStudent_id(), request.getFrom_date(), request.getTo_date()), HttpStatus.OK);
	}

	/**
	 * id is the self management update's id; score is sent along with it, and the service answers
	 * the category and score for that pair.
	 */
	@PostMapping("/get-category-and-score-by-self-management-update-id-and-score")
	public @ResponseBody ResponseEntity<CategoryAndScore> getCategoryAndScoreBySelfManagementUpdateIdAndScore(@RequestBody GetCategoryAndScoreByIdAndScoreRequest request) {
		return new ResponseEntity<>(selfManagementUpdateService.getCategoryAndScoreBySelfManagementUpdateIdAndScore(request.getId(), request.getScore()), HttpStatus.OK);
	}

	/**
	 * Answers the students' occurrences split into the grade 3-5 list and the grade 6-12 list.
	 */
	@PostMapping("/get-by-student-ids-and-from-date-and-to-date")
	public @ResponseBody ResponseEntity<AssessmentOccurrenceByStandards> getByStudentIdsAndFromDateAndToDate(@RequestBody GetByStudentIdsAndFromDateAndToDateRequest request) {
		return new ResponseEntity<>(selfManagementUpdateService.getByStudentIdsAndFromDateAndToDate(
				request.getStudent_ids(), request.getFrom_date(), request.getTo_date()), HttpStatus.OK);
	}

}
