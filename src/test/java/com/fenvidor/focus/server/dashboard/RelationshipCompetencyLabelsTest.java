/*
 * Checks that, in the relationship-skills graph with one gender filter and one grade filter, each
 * dataset places its [count, score] under the shared labels. Two students each write a
 * relationship-skills update of four data sets, with one data set in common. Each student also has
 * a test result, and the graph reports that result as the score.
 */
package com.fenvidor.focus.server.dashboard;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The relationship-skills competency graph with two demographic filters and no part: one dataset
 * a filter, each giving [count, score] for the texts under the graph's one list of labels.
 */
class RelationshipCompetencyLabelsTest extends DashboardFixtures {

	@Test
	void eachDatasetGivesItsNumbersUnderItsOwnLabels() {
		Period week = week("2002-02-04");
		Grade grade = grade();
		long a = student(grade, "Female", week.day(0, 8, 0));
		long b = student(grade, "Male", week.day(0, 8, 0));
		update(a, grade, "15,18,21,24", week.day(0, 10, 0));
		update(b, grade, "16,18,22,25", week.day(1, 10, 0));
		testResult(a, 60, week.day(0, 9, 0));
		testResult(b, 70, week.day(1, 9, 0));

		JsonNode graph = graph(admin(), body("RELATIONSHIP_SKILLS_FRIENDSHIP_ANALYSIS_AND_COMPETENCY_SCORE", week,
				"genders", List.of("Female"), "gradeIds", List.of(grade.id()))).get("en");
		// The checks look labels up by text rather than by position.
		List<String> labels = JSON.convertValue(graph.get("labels"), JSON.getTypeFactory().constructCollectionType(List.class, String.class));
		JsonNode gender = graph.at("/dataset/0");
		JsonNode byGrade = graph.at("/dataset/1");
		// Dataset 0 holds only a, the Female student; dataset 1 holds the whole grade, a and b.
		assertThat(gender.get("label").asText() + " " + byGrade.get("label").asText()).isEqualTo("Gender Grade");
		// The text both students chose counts 2 in the grade, with score 65, the mean of 60 and
		// 70. A text that only b chose gives [0.0,0.0] under Female.
		for (String[] expected : List.of(new String[] { "I did my part in the group", "[1.0,60.0]", "[2.0,65.0]" },
				new String[] { "I shared my ideas clearly", "[1.0,60.0]", "[1.0,60.0]" },
				new String[] { "I spoke up a little", "[0.0,0.0]", "[1.0,70.0]" })) {
			int at = labels.indexOf(expected[0]);
			assertThat(gender.get("data").get(at) + " " + byGrade.get("data").get(at)).as(expected[0]).isEqualTo(expected[1] + " " + expected[2]);
		}
	}

	/** A relationship-skills update of the data sets (in part order) as the service writes it. */
	private void update(long student, Grade grade, String dataSetIds, LocalDateTime created) {
		// Stores the data sets' mean score and their texts joined in data_set_id order. dataSetIds
		// serves both as the stored list and, through FIND_IN_SET, as the filter.
		jdbc.update("INSERT INTO relationship_skills_update (student_id, standard_id, data_set_ids, score, text, text_es, created_at) "
				+ "SELECT ?, ?, ?, AVG(score), GROUP_CONCAT(text_to_display ORDER BY data_set_id), GROUP_CONCAT(text_to_display_es ORDER BY data_set_id), ? "
				+ "FROM data_set WHERE FIND_IN_SET(data_set_id, ?)", student, grade.standardId(), dataSetIds, ts(created), dataSetIds);
	}

}
