/*
 * Exposes responsible-decision-making updates over HTTP POST under
 * api/responsible-decision-making. Each endpoint unpacks a JSON body, calls
 * ResponsibleDecisionMakingUpdateService once and returns the result with status 200 OK. Only
 * create uses the Authorization header, replacing the body's student_id with the student
 * AuthService finds for the token. There is no part to choose here, so plain occurrence counts and
 * the grade-band standards view are two separate endpoints with typed results, not one flagged
 * endpoint.
 */
package com.fenvidor.focus.server.responsibledecisionmaking.controller;

import com.fenvidor.focus.server.assessment.model.CategoryAndScore;
import com.fenvidor.focus.server.auth.service.AuthService;
import com.fenvidor.focus.server.compassdashboard.request.GetTravelLogForStudentRequest;
import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.responsibledecisionmaking.dto.ResponsibleDecisionMakingUpdateDTO;
import com.fenvidor.focus.server.responsibledecisionmaking.entity.ResponsibleDecisionMakingUpdate;
import com.fenvidor.focus.server.responsibledecisionmaking.model.AssessmentOccurrenceByStandards;
import com.fenvidor.focus.server.responsibledecisionmaking.request.GetByStudentIdAndFromDateAndToDateRequest;
import com.fenvidor.focus.server.responsibledecisionmaking.request.GetByStudentIdsAndFromDateAndToDateRequest;
import com.fenvidor.focus.server.responsibledecisionmaking.request.GetCategoryAndScoreByIdAndScoreRequest;
import com.fenvidor.focus.server.responsibledecisionmaking.service.ResponsibleDecisionMakingUpdateService;
import com.fenvidor.focus.server.responsibledecisionmaking.wrapper.ResponsibleDecisionMakingUpdateWrapper;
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
 * A student's responsible decision making updates, and the endpoint ResponsibleDecisionMakingUpdateClient calls.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/responsible-decision-making")
public class ResponsibleDecisionMakingUpdateController {

	/**
	 * Does all the reading, counting and saving; the controller only unpacks requests.
	 */
	@Autowired
	private ResponsibleDecisionMakingUpdateService responsibleDecisionMakingUpdateService;

	/**
	 * Used only by create, to resolve the caller's student from the token.
	 */
	@Autowired
	private AuthService authService;

	@PostMapping("/get-occurrence-and-occurrence-average-by-student-ids-and-from-date-and-to-date")
	public @ResponseBody ResponseEntity<List<OccurrenceAndOccurrenceAverage>> getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
			@RequestBody GetByStudentIdsAndFromDateAndToDateRequest request) {
		// Plain view: occurrence counts and averages over all the given students for the date
		// range. There is no part or standards flag to pass.
		return new ResponseEntity<>(responsibleDecisionMakingUpdateService.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
				request.getStudent_ids(), request.getFrom_date(), request.getTo_date()), HttpStatus.OK);
	}

	/**
	 * The token's student is the update's student.
	 */
	@PostMapping("/create")
	public @ResponseBody ResponseEntity<ResponsibleDecisionMakingUpdate> create(@RequestHeader("Authorization") String token, @RequestBody ResponsibleDecisionMakingUpdate request) {
		// Replaces whatever student_id the body sent, so the update is always filed under the
		// token's student before the service saves it.
		request.setStudent_id(authService.isStudent(token).getStudent_id());
		return new ResponseEntity<>(responsibleDecisionMakingUpdateService.createResponsibleDecisionMakingUpdate(request), HttpStatus.OK);
	}

	@PostMapping("/get-by-id")
	public @ResponseBody ResponseEntity<ResponsibleDecisionMakingUpdateDTO> getById(@RequestBody GetByIdRequest request) {
		// Returns the DTO form of the update, where the next endpoint returns the entity.
		return new ResponseEntity<>(responsibleDecisionMakingUpdateService.getById(request.getId()), HttpStatus.OK);
	}

	@PostMapping("/get-responsible-decision-making-update-by-id")
	public @ResponseBody ResponseEntity<ResponsibleDecisionMakingUpdate> getResponsibleDecisionMakingUpdateById(@RequestBody GetByIdRequest request) {
		// Returns the full entity for the id.
		return new ResponseEntity<>(responsibleDecisionMakingUpdateService.getResponsibleDecisionMakingUpdateById(request.getId()), HttpStatus.OK);
	}

	/**
	 * sortBy names a field of the update, such as createdAt.
	 */
	@PostMapping("/get-by-student-id")
	public @ResponseBody ResponseEntity<Page<ResponsibleDecisionMakingUpdateWrapper>> getByStudentId(@RequestBody GetTravelLogForStudentRequest request) {
		// Pages the student's updates as wrappers. pageNo, pageSize, sortBy and orderBy go to the
		// service exactly as the request sent them.
		return new ResponseEntity<>(responsibleDecisionMakingUpdateService.getByStudentId(
				request.getStudent_id(), request.getPageNo(), request.getPageSize(), request.getSortBy(), request.getOrderBy()), HttpStatus.OK);
	}

	/**
	 * sortBy names a field of the update, such as createdAt.
	 */
	@PostMapping("/get-responsible-decision-making-update-log-by-student-id")
	public @ResponseBody ResponseEntity<Page<ResponsibleDecisionMakingUpdateWrapper>> getResponsibleDecisionMakingUpdateLogByStudentId(@RequestBody GetTravelLogForStudentRequest request) {
		// Takes the same request and arguments as get-by-student-id but calls a separate service
		// method.
		return new ResponseEntity<>(responsibleDecisionMakingUpdateService.getResponsibleDecisionMakingUpdateLogByStudentId(
				request.getStudent_id(), request.getPageNo(), request.getPageSize(), request.getSortBy(), request.getOrderBy()), HttpStatus.OK);
	}

	@PostMapping("/find-by-student-id-and-between-from-date-and-end-date")
	public @ResponseBody ResponseEntity<List<ResponsibleDecisionMakingUpdate>> findByStudentIdAndBetweenFromDateAndEndDate(@RequestBody GetByStudentIdAndFromDateAndToDateRequest request) {
		// The request's from_date and to_date go to the service unchanged.
		return new ResponseEntity<>(responsibleDecisionMakingUpdateService.findByStudentIdAndBetweenFromDateAndEndDate(
				request.getStudent_id(), request.getFrom_date(), request.getTo_date()), HttpStatus.OK);
	}

	@PostMapping("/get-category-and-score-by-responsible-decision-making-update-id-and-score")
	public @ResponseBody ResponseEntity<CategoryAndScore> getCategoryAndScoreByResponsibleDecisionMakingUpdateIdAndScore(@RequestBody GetCategoryAndScoreByIdAndScoreRequest request) {
		// The score comes from the request, not from the stored update, so any score can be placed
		// against an existing update.
		return new ResponseEntity<>(responsibleDecisionMakingUpdateService.getCategoryAndScoreByResponsibleDecisionMakingUpdateIdAndScore(request.getId(), request.getScore()), HttpStatus.OK);
	}

	@PostMapping("/get-by-student-ids-and-from-date-and-to-date")
	public @ResponseBody ResponseEntity<AssessmentOccurrenceByStandards> getByStudentIdsAndFromDateAndToDate(@RequestBody GetByStudentIdsAndFromDateAndToDateRequest request) {
		// Standards view: the same students and dates as the plain view, returned as one
		// AssessmentOccurrenceByStandards split by grade-band standards.
		return new ResponseEntity<>(responsibleDecisionMakingUpdateService.getByStudentIdsAndFromDateAndToDate(
				request.getStudent_ids(), request.getFrom_date(), request.getTo_date()), HttpStatus.OK);
	}

}
