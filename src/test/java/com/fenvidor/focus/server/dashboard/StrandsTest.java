/*
 * Seeds students, skill updates and test scores inside one week through the DashboardFixtures
 * helpers, then reads each graph with an admin token and compares its JSON against numbers derived
 * from the seeded rows. The first test runs one scenario for three one-answer strands, each
 * described by a Strand record, in a fresh grade each time. The second test covers relationship
 * updates, which carry a list of answer ids and are read back filtered to one child category. The
 * text helper turns answer ids into the display texts the graphs key their entries by, and
 * occurrence and scores flatten graph entries into short strings for comparison.
 */
package com.fenvidor.focus.server.dashboard;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.relationshipskills.entity.RelationshipSkillsUpdate;
import com.fenvidor.focus.server.relationshipskills.service.RelationshipSkillsUpdateService;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Self-management, social awareness, responsible decision making and relationship skills: the
 * answers students chose, through the skill updates' own endpoints (which take the caller's token),
 * their most and least chosen texts, and the test scores of the students who chose them.
 */
class StrandsTest extends DashboardFixtures {

	/**
	 * Used only by relationshipUpdate; the one-answer strands insert their rows through
	 * skillUpdate instead.
	 */
	@Autowired
	private RelationshipSkillsUpdateService relationshipSkills;

	/**
	 * One strand: its update table, the ids of the two answers the students pick, and the type
	 * names of its four graphs, in the order the loop queries them.
	 */
	private record Strand(String table, long first, long third, String comparison, String mostAndLeast, String competency, String reporting) {
	}

	@Test
	void answersOfTheOneAnswerSkillsAreCountedPerStudentAndScored() {
		Period week = week("2001-06-04");
		String token = admin();
		// Every strand gets the same data, so the same expected strings hold for all three; as()
		// tags any failure with the table name.
		for (Strand strand : List.of(
				new Strand("self_management", 1, 3, "SELF_MANAGEMENT_DEMOGRAPHIC_COMPARISON", "SELF_MANAGEMENT_MOST_AND_LEAST_REPORTED",
						"MOTIVATION_ANALYSIS_AND_COMPETENCY_SCORE", "SELF_MANAGEMENT_SELF_REPORTING"),
				new Strand("social_awareness", 6, 8, "SOCIAL_AWARENESS_DEMOGRAPHIC_COMPARISON", "SOCIAL_AWARENESS_MOST_AND_LEAST_REPORTED",
						"FRIENDSHIP_ANALYSIS_AND_COMPETENCY_SCORE", "SOCIAL_AWARENESS_SELF_REPORTING"),
				new Strand("responsible_decision_making", 10, 12, "RESPONSIBLE_DECISION_MAKING_SKILL_DEMOGRAPHIC_COMPARISON",
						"RESPONSIBLE_DECISION_MAKING_SKILL_MOST_AND_LEAST_REPORTED", "CHOICES_ANALYSIS_AND_COMPETENCY_SCORE",
						"RESPONSIBLE_DECISION_MAKING_SKILL_SELF_REPORTING"))) {
			// A new grade per strand keeps the previous strand's students and updates out of the
			// grade filters.
			Grade grade = grade();
			// a turns 13 tomorrow, so both are 12: ages are completed years
			long a = student(grade, 0, "Female", "Asian", LocalDate.now().plusDays(1).minusYears(13), week.day(0, 8, 0));
			long b = student(grade, "Male", week.day(0, 8, 0));
			// Student a picks the first answer on two days and b picks the third answer once, so
			// the first answer has 2 of the 3 choices.
			skillUpdate(strand.table(), a, grade, strand.first(), week.day(0, 10, 0));
			skillUpdate(strand.table(), a, grade, strand.first(), week.day(1, 10, 0));
			skillUpdate(strand.table(), b, grade, strand.third(), week.day(2, 10, 0));
			// Scores of 10 for a and 20 for b let the competency graph show which student's score
			// went with which answer.
			testResult(a, 10, week.day(0, 9, 0));
			testResult(b, 20, week.day(2, 9, 0));
			String first = text(strand.first());
			String third = text(strand.third());

			// The ages filter of 12 must keep both students; then 2 and 1 of the 3 choices give
			// the occurrence averages 66.67 and 33.33 percent.
			JsonNode comparison = graph(token, body(strand.comparison(), week, "gradeIds", List.of(grade.id()), "ages", List.of(12)));
			assertThat(occurrence(comparison, first)).as(strand.table()).isEqualTo("2 1.0 66.67");
			assertThat(occurrence(comparison, third)).as(strand.table()).isEqualTo("1 0.5 33.33");
			// Most chosen first, each text followed by its count in the form " ( 2.0 ) ".
			assertThat(graph(token, body(strand.mostAndLeast(), week)).get("en").get("Overall").get("Overall").toString()).as(strand.table())
					.isEqualTo("[\"" + first + " ( 2.0 ) \",\"" + third + " ( 1.0 ) \"]");
			// Each answer's [count, score] pair: the first answer was picked twice by a, whose
			// score is 10, the third once by b, whose score is 20.
			assertThat(scores(graph(token, body(strand.competency(), week, "gradeIds", List.of(grade.id()))).get("en"), first, third))
					.as(strand.table()).isEqualTo("[2.0,10.0] [1.0,20.0]");
			// Three updates in the grade over the 7-day week: 3 / 7 rounds to 0.43 per day, and
			// the other three entries hold the full 3.00.
			assertThat(graph(token, body(strand.reporting(), week)).get("en").get("Grade").get(grade.name()).toString()).as(strand.table())
					.isEqualTo("[0.43,3.00,3.00,3.00]");
		}
	}

	@Test
	void relationshipSkillsGraphsKeepToTheChosenPartOfTheSkill() {
		Period week = week("2001-05-14");
		Grade grade = grade();
		long a = student(grade, "Female", week.day(0, 8, 0));
		long b = student(grade, "Male", week.day(0, 8, 0));
		// Student a picks 15 twice and b picks 16 once inside the week; filtered to COMMUNICATION,
		// the comparison is expected to hold exactly 15, 16 and 17.
		relationshipUpdate(a, grade, "15,18,21,24", week.day(0, 10, 0));
		relationshipUpdate(a, grade, "15,20,22,25", week.day(1, 10, 0));
		relationshipUpdate(b, grade, "16,19,23,26", week.day(2, 10, 0));
		// After the week: not counted, but its answers (17 among them) are in the graphs' lists.
		relationshipUpdate(b, grade, "17,19,23,26", week.day(7, 10, 0));
		testResult(a, 10, week.day(0, 9, 0));
		testResult(b, 20, week.day(2, 9, 0));
		String token = admin();

		JsonNode comparison = graph(token, body("RELATIONSHIP_SKILLS_DEMOGRAPHIC_COMPARISON", week, "gradeIds", List.of(grade.id()),
				"assessmentChildCategory", "COMMUNICATION"));
		assertThat(comparison).hasSize(3);
		assertThat(occurrence(comparison, text(15))).isEqualTo("2 1.0 66.67");
		assertThat(occurrence(comparison, text(16))).isEqualTo("1 0.5 33.33");
		assertThat(occurrence(comparison, text(17))).isEqualTo("0 0.0 0.0");

		JsonNode competency = graph(token, body("RELATIONSHIP_SKILLS_FRIENDSHIP_ANALYSIS_AND_COMPETENCY_SCORE", week, "gradeIds",
				List.of(grade.id()), "assessmentChildCategory", "COMMUNICATION")).get("en");
		// Three labels, matching the three answers of the comparison.
		assertThat(competency.get("labels")).hasSize(3);
		assertThat(scores(competency, text(15), text(16))).isEqualTo("[2.0,10.0] [1.0,20.0]");

		// Only the top entry is checked: 15 with its two choices.
		assertThat(graph(token, body("RELATIONSHIP_SKILLS_MOST_AND_LEAST_REPORTED", week)).get("en").get("Overall").get("Overall").get(0).asText())
				.isEqualTo(text(15) + " ( 2.0 ) ");
	}

	/**
	 * Creates the update through the service, then rewrites its created_at by id so the row lands
	 * at the chosen moment, inside or after the week.
	 */
	private void relationshipUpdate(long student, Grade grade, String dataSetIds, LocalDateTime created) {
		RelationshipSkillsUpdate update = new RelationshipSkillsUpdate();
		update.setStudent_id(student);
		update.setStandard_id(grade.standardId());
		update.setData_set_ids(dataSetIds);
		long id = relationshipSkills.createRelationshipSkillsUpdate(update).getRelationship_skills_update_id();
		jdbc.update("UPDATE relationship_skills_update SET created_at = ? WHERE relationship_skills_update_id = ?", ts(created), id);
	}

	/**
	 * Graphs key their entries by display text, so expected keys are read from data_set rather
	 * than written out.
	 */
	private String text(long dataSetId) {
		return jdbc.queryForObject("SELECT text_to_display FROM data_set WHERE data_set_id = ?", String.class, dataSetId);
	}

	/** "occurrence count occurrence_average" of the text in a list of occurrences. */
	private static String occurrence(JsonNode occurrences, String text) {
		// Returns the first entry whose text matches; count is read as a double because the graphs
		// give fractions such as 0.5.
		for (JsonNode o : occurrences) {
			if (o.get("text_to_display").asText().equals(text)) {
				return o.get("occurrence").asLong() + " " + o.get("count").asDouble() + " " + o.get("occurrence_average").asDouble();
			}
		}
		// A missing text fails the test with the whole list in the message.
		throw new AssertionError(text + " not in " + occurrences);
	}

	/** The [count, score] pairs of the two texts in the single "Grade" dataset of a competency graph. */
	private static String scores(JsonNode graph, String first, String second) {
		// Labels and data are parallel arrays: the data entry at a label's index is that label's
		// [count, score] pair.
		List<String> labels = JSON.convertValue(graph.get("labels"), JSON.getTypeFactory().constructCollectionType(List.class, String.class));
		JsonNode data = graph.get("dataset").get(0).get("data");
		assertThat(graph.get("dataset").get(0).get("label").asText()).isEqualTo("Grade");
		// A text missing from the labels gives index -1, for which JsonNode.get returns null, so
		// the string holds "null" and the comparison fails.
		return data.get(labels.indexOf(first)) + " " + data.get(labels.indexOf(second));
	}

}
