package com.fenvidor.focus.server.relationshipskills.controller;

import com.fenvidor.focus.server.relationshipskills.request.GetByStudentIdsAndFromDateAndToDateAndAssessmentChildCategoryRequest;
import com.fenvidor.focus.server.relationshipskills.service.RelationshipSkillsUpdateService;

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
 * The endpoint RelationshipSkillsUpdateClient calls.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/relationship-skills")
public class RelationshipSkillsUpdateController {

	@Autowired
	private RelationshipSkillsUpdateService relationshipSkillsUpdateService;

	/**
	 * shouldFilterWithStandard true: an AssessmentOccurrenceByStandards (grades 3-5 and 6-12) for
	 * the part; false: a list of OccurrenceAndOccurrenceAverage, for the part or, with no part, for
	 * all four.
	 */
	@PostMapping("/get-occurrence-and-occurrence-average-by-student-ids-and-from-date-and-to-date")
	public @ResponseBody ResponseEntity<Object> getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(
			@RequestBody GetByStudentIdsAndFromDateAndToDateAndAssessmentChildCategoryRequest request) {
		if (request.isShouldFilterWithStandard()) {
			return new ResponseEntity<>(relationshipSkillsUpdateService.getByStudentIdsAndFromDateAndToDateAndAssessmentChildCategory(
					request.getStudent_ids(), request.getFrom_date(), request.getTo_date(), request.getAssessmentChildCategory()), HttpStatus.OK);
		}
		return new ResponseEntity<>(relationshipSkillsUpdateService.getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDateAndAssessmentChildCategory(
				request.getStudent_ids(), request.getFrom_date(), request.getTo_date(), request.getAssessmentChildCategory()), HttpStatus.OK);
	}

}
