/*
 * Serves the social-awareness update operations over HTTP under api/social-awareness, with
 * cross-origin calls allowed from one local origin. Every handler is a POST whose JSON body is a
 * small request object, or the entity itself for create. Each handler unpacks the fields, passes
 * them unchanged to SocialAwarenessUpdateService and wraps the result in a 200 OK response. Only
 * create reads the Authorization header, through AuthService, to decide whose update is stored.
 */
package com.fenvidor.focus.server.socialawareness.controller;

import com.fenvidor.focus.server.assessment.model.CategoryAndScore;
import com.fenvidor.focus.server.auth.service.AuthService;
import com.fenvidor.focus.server.compassdashboard.request.GetTravelLogForStudentRequest;
import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.responsibledecisionmaking.model.AssessmentOccurrenceByStandards;
import com.fenvidor.focus.server.responsibledecisionmaking.request.GetByStudentIdAndFromDateAndToDateRequest;
import com.fenvidor.focus.server.responsibledecisionmaking.request.GetByStudentIdsAndFromDateAndToDateRequest;
import com.fenvidor.focus.server.responsibledecisionmaking.request.GetCategoryAndScoreByIdAndScoreRequest;
import com.fenvidor.focus.server.socialawareness.dto.SocialAwarenessUpdateDTO;
import com.fenvidor.focus.server.socialawareness.entity.SocialAwarenessUpdate;
import com.fenvidor.focus.server.socialawareness.service.SocialAwarenessUpdateService;
import com.fenvidor.focus.server.socialawareness.wrapper.SocialAwarenessUpdateWrapper;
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
 * A student's social awareness updates, and the endpoint SocialAwarenessUpdateClient calls.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/social-awareness")
public class SocialAwarenessUpdateController {

	/**
	 * Field-injected by Spring; every endpoint delegates to it.
	 */
	@Autowired
	private SocialAwarenessUpdateService socialAwarenessUpdateService;

	/**
	 * Used only by create, to resolve the caller's token to a student.
	 */
	@Autowired
	private AuthService authService;

	/**
	 * The request's student_ids reach the service as a Set, so an id repeated in the JSON
	 * collapses to one before the query. The answer is a plain list for the Date bounds given.
	 */
	@PostMapping("/get-occurrence-and-occurrence-average-by-student-ids-and-from-date-and-to-date")
	public @ResponseBody ResponseEntity<List<OccurrenceAndOccurrenceAverage>> getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
			@RequestBody GetByStudentIdsAndFromDateAndToDateRequest request) {
		return new ResponseEntity<>(socialAwarenessUpdateService.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
				request.getStudent_ids(), request.getFrom_date(), request.getTo_date()), HttpStatus.OK);
	}

	/**
	 * The token's student is the update's student.
	 */
	@PostMapping("/create")
	public @ResponseBody ResponseEntity<SocialAwarenessUpdate> create(@RequestHeader("Authorization") String token, @RequestBody SocialAwarenessUpdate request) {
		// Overwrites whatever student_id the body carried with the token's student, so the stored
		// row belongs to the caller. This must happen before the service saves the update.
		request.setStudent_id(authService.isStudent(token).getStudent_id());
		// The service's returned entity goes back as is; @JsonIgnore leaves its created_at copy
		// out of the JSON.
		return new ResponseEntity<>(socialAwarenessUpdateService.createSocialAwarenessUpdate(request), HttpStatus.OK);
	}

	/**
	 * Takes the same id as the next endpoint, but answers with the SocialAwarenessUpdateDTO shape
	 * rather than the entity.
	 */
	@PostMapping("/get-by-id")
	public @ResponseBody ResponseEntity<SocialAwarenessUpdateDTO> getById(@RequestBody GetByIdRequest request) {
		return new ResponseEntity<>(socialAwarenessUpdateService.getById(request.getId()), HttpStatus.OK);
	}

	@PostMapping("/get-social-awareness-update-by-id")
	public @ResponseBody ResponseEntity<SocialAwarenessUpdate> getSocialAwarenessUpdateById(@RequestBody GetByIdRequest request) {
		return new ResponseEntity<>(socialAwarenessUpdateService.getSocialAwarenessUpdateById(request.getId()), HttpStatus.OK);
	}

	/**
	 * sortBy names a field of the update, such as createdAt.
	 */
	@PostMapping("/get-by-student-id")
	public @ResponseBody ResponseEntity<Page<SocialAwarenessUpdateWrapper>> getByStudentId(@RequestBody GetTravelLogForStudentRequest request) {
		// Takes the same request and passes the same five arguments as the log endpoint below; the
		// two differ only in which service method builds the page. Paging values are passed as
		// sent, including null.
		return new ResponseEntity<>(socialAwarenessUpdateService.getByStudentId(
				request.getStudent_id(), request.getPageNo(), request.getPageSize(), request.getSortBy(), request.getOrderBy()), HttpStatus.OK);
	}

	/**
	 * sortBy names a field of the update, such as createdAt.
	 */
	@PostMapping("/get-social-awareness-update-log-by-student-id")
	public @ResponseBody ResponseEntity<Page<SocialAwarenessUpdateWrapper>> getSocialAwarenessUpdateLogByStudentId(@RequestBody GetTravelLogForStudentRequest request) {
		return new ResponseEntity<>(socialAwarenessUpdateService.getSocialAwarenessUpdateLogByStudentId(
				request.getStudent_id(), request.getPageNo(), request.getPageSize(), request.getSortBy(), request.getOrderBy()), HttpStatus.OK);
	}

	/**
	 * Uses the single-student request. Its from_date and to_date reach the service as Strings,
	 * unlike the Date bounds of the multi-student endpoints.
	 */
	@PostMapping("/find-by-student-id-and-between-from-date-and-end-date")
	public @ResponseBody ResponseEntity<List<SocialAwarenessUpdate>> findByStudentIdAndBetweenFromDateAndEndDate(@RequestBody GetByStudentIdAndFromDateAndToDateRequest request) {
		return new ResponseEntity<>(socialAwarenessUpdateService.findByStudentIdAndBetweenFromDateAndEndDate(
				request.getStudent_id(), request.getFrom_date(), request.getTo_date()), HttpStatus.OK);
	}

	/**
	 * Passes the update id and a caller-supplied double score straight through; the service looks
	 * up the category.
	 */
	@PostMapping("/get-category-and-score-by-social-awareness-update-id-and-score")
	public @ResponseBody ResponseEntity<CategoryAndScore> getCategoryAndScoreBySocialAwarenessUpdateIdAndScore(@RequestBody GetCategoryAndScoreByIdAndScoreRequest request) {
		return new ResponseEntity<>(socialAwarenessUpdateService.getCategoryAndScoreBySocialAwarenessUpdateIdAndScore(request.getId(), request.getScore()), HttpStatus.OK);
	}

	/**
	 * Takes the same request as the occurrence endpoint at the top, but answers with a single
	 * AssessmentOccurrenceByStandards instead of a list.
	 */
	@PostMapping("/get-by-student-ids-and-from-date-and-to-date")
	public @ResponseBody ResponseEntity<AssessmentOccurrenceByStandards> getByStudentIdsAndFromDateAndToDate(@RequestBody GetByStudentIdsAndFromDateAndToDateRequest request) {
		return new ResponseEntity<>(socialAwarenessUpdateService.getByStudentIdsAndFromDateAndToDate(
				request.getStudent_ids(), request.getFrom_date(), request.getTo_date()), HttpStatus.OK);
	}

}
