package com.fenvidor.focus.server.relationshipskills.request;

import com.fenvidor.focus.server.dataset.model.AssessmentChildCategory;

import java.util.Date;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * shouldFilterWithStandard true asks for the occurrences by grade 3-5 and 6-12 standards, false
 * for the occurrences of all the students; a null assessmentChildCategory (false only) counts all
 * four parts of each update.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetByStudentIdsAndFromDateAndToDateAndAssessmentChildCategoryRequest {
	private Set<Long> student_ids;
	/**
	 * Sent to the repository as Timestamps, with the time of day kept, so to_date marks the exact
	 * end.
	 */
	private Date from_date;
	private Date to_date;
	private AssessmentChildCategory assessmentChildCategory;
	/**
	 * Primitive, so a body without this field reads false and gets the list shape.
	 */
	private boolean shouldFilterWithStandard;
}
