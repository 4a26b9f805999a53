package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.relationshipskills.request.GetByStudentIdsAndFromDateAndToDateAndAssessmentChildCategoryRequest;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The answer is a list of occurrences, or occurrences by standards when the request's
 * shouldFilterWithStandard is true.
 */
@FeignClient(name = "relationship-skills-update-service", url = "${base.url}", path = "/api/relationship-skills")
public interface RelationshipSkillsUpdateClient {
	/**
	 * The return type is Object because the shape depends on shouldFilterWithStandard. Jackson
	 * then yields plain maps and lists, which callers convert themselves.
	 */
	@PostMapping(value = "/get-occurrence-and-occurrence-average-by-student-ids-and-from-date-and-to-date")
	Object getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(@RequestBody GetByStudentIdsAndFromDateAndToDateAndAssessmentChildCategoryRequest request);
}
