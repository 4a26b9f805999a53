package com.fenvidor.focus.server.dashboard.wrapper;

import com.fenvidor.focus.server.dashboard.model.LabelPerLanguage;
import com.fenvidor.focus.server.dataset.model.AssessmentChildCategory;
import com.fenvidor.focus.server.grade.view.GradeView;
import com.fenvidor.focus.server.group.view.ClassView;
import com.fenvidor.focus.server.socioemotionaltestquestiontype.entity.SocioEmotionalTestQuestionType;

import java.util.LinkedHashMap;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The lists the analytics dashboard offers as filters: genders, ethnicities, grades, kinds of test
 * question, the caller's classes (none when the caller is neither an instructor nor a named
 * school) and the parts of relationship skills with their names.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DropDownsForAnalyticsDataWrapper {
	private List<LabelPerLanguage> genders;
	private List<LabelPerLanguage> ethnicity;
	private List<GradeView> grades;
	private List<SocioEmotionalTestQuestionType> question_types;
	private List<ClassView> classes;
	/**
	 * A LinkedHashMap, so the categories keep the order they were put in.
	 */
	private LinkedHashMap<AssessmentChildCategory, LabelPerLanguage> relationship_skills;

	/**
	 * This constructor sets only the genders and ethnicities; every other list stays null.
	 */
	public DropDownsForAnalyticsDataWrapper(List<LabelPerLanguage> genders, List<LabelPerLanguage> ethnicity) {
		this.genders = genders;
		this.ethnicity = ethnicity;
	}
}
