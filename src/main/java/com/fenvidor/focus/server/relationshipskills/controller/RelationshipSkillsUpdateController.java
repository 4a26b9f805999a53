/*
 * Exposes relationship-skills updates over HTTP POST under api/relationship-skills. Each endpoint
 * passes its request's values unchanged to RelationshipSkillsUpdateService and returns the result
 * with status 200 OK. Only create reads the Authorization header: it asks AuthService for the
 * token's student and overwrites the body's student_id before the service saves the update. Single
 * reads come back either as RelationshipSkillsUpdateDTO, with the four answers as comma lists, or
 * as the entity itself. The two log endpoints return pages of RelationshipSkillsUpdateWrapper,
 * which split each update into its four parts.
 */
package com.fenvidor.focus.server.relationshipskills.controller;

import com.fenvidor.focus.server.assessment.model.CategoryAndScore;
import com.fenvidor.focus.server.auth.service.AuthService;
import com.fenvidor.focus.server.compassdashboard.request.GetTravelLogForStudentRequest;
import com.fenvidor.focus.server.relationshipskills.dto.RelationshipSkillsUpdateDTO;
import com.fenvidor.focus.server.relationshipskills.entity.RelationshipSkillsUpdate;
import com.fenvidor.focus.server.relationshipskills.request.GetByStudentIdsAndFromDateAndToDateAndAssessmentChildCategoryRequest;
import com.fenvidor.focus.server.relationshipskills.service.RelationshipSkillsUpdateService;
import com.fenvidor.focus.server.relationshipskills.wrapper.RelationshipSkillsUpdateWrapper;
import com.fenvidor.focus.server.responsibledecisionmaking.request.GetByStudentIdAndFromDateAndToDateRequest;
import com.fenvidor.focus.server.responsibledecisionmaking.request.GetCategoryAndScoreByIdAndScoreRequest;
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
 * A student's relationship skills updates, and the endpoint RelationshipSkillsUpdateClient calls.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/relationship-skills")
public class RelationshipSkillsUpdateController {

	/**
	 * Does all the reading, counting and saving; the controller only unpacks requests.
	 */
	@Autowired
	private RelationshipSkillsUpdateService relationshipSkillsUpdateService;

	/**
	 * Used only by create, to resolve the caller's student from the token.
	 */
	@Autowired
	private AuthService authService;

	/**
	 * shouldFilterWithStandard true: an AssessmentOccurrenceByStandards (grades 3-5 and 6-12) for
	 * the part; false: a list of OccurrenceAndOccurrenceAverage, for the part or, with no part, for
	 * all four.
	 */
	@PostMapping("/get-occurrence-and-occurrence-average-by-student-ids-and-from-date-and-to-date")
	public @ResponseBody ResponseEntity<Object> getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
			@RequestBody GetByStudentIdsAndFromDateAndToDateAndAssessmentChildCategoryRequest request) {
		// The flag chooses the shape of the result, which is why this method returns
		// ResponseEntity<Object>: a single AssessmentOccurrenceByStandards on one branch, a list
		// on the other.
		if (request.isShouldFilterWithStandard()) {
			// Standards view: the occurrences for the requested part, split by the grade 3-5 and
			// 6-12 standards.
			return new ResponseEntity<>(relationshipSkillsUpdateService.getByStudentIdsAndFromDateAndToDateAndAssessmentChildCategory(
					request.getStudent_ids(), request.getFrom_date(), request.getTo_date(), request.getAssessmentChildCategory()), HttpStatus.OK);
		}
		// Plain view: occurrence counts and averages over all the given students together. This is
		// the only branch where a null part is allowed.
		return new ResponseEntity<>(relationshipSkillsUpdateService.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDateAndAssessmentChildCategory(
				request.getStudent_ids(), request.getFrom_date(), request.getTo_date(), request.getAssessmentChildCategory()), HttpStatus.OK);
	}

	/**
	 * The token's student is the update's student.
	 */
	@PostMapping("/create")
	public @ResponseBody ResponseEntity<RelationshipSkillsUpdate> create(@RequestHeader("Authorization") String token, @RequestBody RelationshipSkillsUpdate request) {
		// Replaces whatever student_id the body sent, so the update is always filed under the
		// token's student. It runs before the service fills score, text and the other derived
		// fields.
		request.setStudent_id(authService.isStudent(token).getStudent_id());
		return new ResponseEntity<>(relationshipSkillsUpdateService.createRelationshipSkillsUpdate(request), HttpStatus.OK);
	}

	/**
	 * Returns the DTO form: the four answers as comma lists, with no data_set_ids, original_scores
	 * or dates.
	 */
	@PostMapping("/get-by-id")
	public @ResponseBody ResponseEntity<RelationshipSkillsUpdateDTO> getById(@RequestBody GetByIdRequest request) {
		return new ResponseEntity<>(relationshipSkillsUpdateService.getById(request.getId()), HttpStatus.OK);
	}

	/**
	 * Returns the full entity, unlike get-by-id, including data_set_ids, original_scores and
	 * createdAt; created_at is left out of the JSON.
	 */
	@PostMapping("/get-relationship-skills-update-by-id")
	public @ResponseBody ResponseEntity<RelationshipSkillsUpdate> getRelationshipSkillsUpdateById(@RequestBody GetByIdRequest request) {
		return new ResponseEntity<>(relationshipSkillsUpdateService.getRelationshipSkillsUpdateById(request.getId()), HttpStatus.OK);
	}

	/**
	 * sortBy names a field of the update, such as createdAt.
	 */
	@PostMapping("/get-by-student-id")
	public @ResponseBody ResponseEntity<Page<RelationshipSkillsUpdateWrapper>> getByStudentId(@RequestBody GetTravelLogForStudentRequest request) {
		// Pages the student's updates as wrappers. pageNo, pageSize, sortBy and orderBy go to the
		// service exactly as the request sent them.
		return new ResponseEntity<>(relationshipSkillsUpdateService.getByStudentId(
				request.getStudent_id(), request.getPageNo(), request.getPageSize(), request.getSortBy(), request.getOrderBy()), HttpStatus.OK);
	}

	/**
	 * sortBy names a field of the update, such as createdAt.
	 */
	@PostMapping("/get-relationship-skills-update-log-by-student-id")
	public @ResponseBody ResponseEntity<Page<RelationshipSkillsUpdateWrapper>> getRelationshipSkillsUpdateLogByStudentId(@RequestBody GetTravelLogForStudentRequest request) {
		// Takes the same request and arguments as get-by-student-id but calls a separate service
		// method.
		return new ResponseEntity<>(relationshipSkillsUpdateService.getRelationshipSkillsUpdateLogByStudentId(
				request.getStudent_id(), request.getPageNo(), request.getPageSize(), request.getSortBy(), request.getOrderBy()), HttpStatus.OK);
	}

	@PostMapping("/find-by-student-id-and-between-from-date-and-end-date")
	public @ResponseBody ResponseEntity<List<RelationshipSkillsUpdate>> findByStudentIdAndBetweenFromDateAndEndDate(@RequestBody GetByStudentIdAndFromDateAndToDateRequest request) {
		// The request's from_date and to_date go to the service unchanged. The service takes them
		// as strings, not Date values.
		return new ResponseEntity<>(relationshipSkillsUpdateService.findByStudentIdAndBetweenFromDateAndEndDate(
				request.getStudent_id(), request.getFrom_date(), request.getTo_date()), HttpStatus.OK);
	}

	@PostMapping("/get-category-and-score-by-relationship-skills-update-id-and-score")
	public @ResponseBody ResponseEntity<CategoryAndScore> getCategoryAndScoreByRelationshipSkillsUpdateIdAndScore(@RequestBody GetCategoryAndScoreByIdAndScoreRequest request) {
		// The score comes from the request, not from the stored update, so any score can be placed
		// against an existing update.
		return new ResponseEntity<>(relationshipSkillsUpdateService.getCategoryAndScoreByRelationshipSkillsUpdateIdAndScore(request.getId(), request.getScore()), HttpStatus.OK);
	}

	@PostMapping("/get-all-order-by-relationship-skills-update-id")
	public @ResponseBody ResponseEntity<List<RelationshipSkillsUpdate>> getAllOrderByRelationshipSkillsUpdateId() {
		// Takes no body and no filter: the service's full list of updates for every student comes
		// back in one response, unpaged.
		return new ResponseEntity<>(relationshipSkillsUpdateService.getAllOrderByRelationshipSkillsUpdateId(), HttpStatus.OK);
	}

}
