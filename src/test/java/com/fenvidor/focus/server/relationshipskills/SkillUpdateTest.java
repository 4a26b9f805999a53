/*
 * Drives the HTTP endpoints of all four skill-update kinds through one parameterized flow, using
 * the accounts, tokens, weeks, grades, send and answer helpers and JDBC template of
 * DashboardFixtures. The Skill record derives the table name, id column and endpoint paths from
 * the API path, so each step builds its SQL and URLs from it. update builds the create body, text
 * reads the data_set table, and occurrence reads the answer JSON. Two more tests probe
 * relationship-skills validation and the log of an update whose data set is missing, and one calls
 * the social-awareness criteria repository directly.
 */
package com.fenvidor.focus.server.relationshipskills;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.dashboard.DashboardFixtures;
import com.fenvidor.focus.server.socialawareness.repository.SocialAwarenessUpdateCriteriaRepository;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;

/**
 * The four skill updates through their own endpoints: a student of a grade of its own records two
 * updates at standard 4 (grade 3, in the 3-5 band), which are moved into a week of their own so
 * that the dashboard's graph for the grade counts only them. A relationship-skills update holds
 * four data sets, one for each part (communication first); the others hold one.
 */
class SkillUpdateTest extends DashboardFixtures {

	/**
	 * Used only by the friendship analysis test, which bypasses HTTP.
	 */
	@Autowired
	private SocialAwarenessUpdateCriteriaRepository socialAwarenessUpdateCriteriaRepository;

	/** first and second are the data set ids sent; part is where the log puts the (first) answer. */
	record Skill(String api, String graph, String first, String second, double secondScore, String part, int parts) {

		/**
		 * Drops the five-character "/api/" prefix, so "/api/self-management" gives
		 * "self-management", the form the endpoint names use.
		 */
		String kebab() {
			return api.substring(5);
		}

		/**
		 * Gives "self_management", the prefix of the update table and of its id column, for
		 * example self_management_update_id.
		 */
		String name() {
			return kebab().replace('-', '_');
		}

		/**
		 * Parameterized test names then show the API path.
		 */
		@Override
		public String toString() {
			return api;
		}
	}

	static Stream<Skill> skills() {
		// For the four-part skill, the first list is out of order and padded with spaces; the next
		// test shows that the server sorts it. Its expected second score is 2.75, while each
		// single-answer skill expects 3.0.
		return Stream.of(
				new Skill("/api/self-management", "SELF_MANAGEMENT_DEMOGRAPHIC_COMPARISON", "1", "3", 3.0, "", 1),
				new Skill("/api/social-awareness", "SOCIAL_AWARENESS_DEMOGRAPHIC_COMPARISON", "6", "8", 3.0, "", 1),
				new Skill("/api/responsible-decision-making", "RESPONSIBLE_DECISION_MAKING_SKILL_DEMOGRAPHIC_COMPARISON", "10", "12", 3.0, "", 1),
				new Skill("/api/relationship-skills", "RELATIONSHIP_SKILLS_DEMOGRAPHIC_COMPARISON", "24, 15,18 ,21", "16,19,22,25", 2.75, "/communication", 4));
	}

	@ParameterizedTest
	@MethodSource("skills")
	void aStudentRecordsTwoUpdatesAndReadsThemBack(Skill skill) {
		Period week = week("2002-01-07");
		Grade grade = grade();
		Account account = newAccount("student");
		// The student takes the fixture grade's standard, and its accepted access code lets its
		// token create updates.
		long student = insert("INSERT INTO student (account_id, standard_id, first_name, last_name) VALUES (?, ?, 'Stu', ?)",
				account.getAccount_id(), grade.standardId(), unique());
		newAccessCode(student, "ACCEPTED");
		String token = tokenOf(account);
		String api = skill.api();
		String id = skill.name() + "_update_id";

		// An administrator's token is refused with 403, so only the student may create its
		// updates.
		assertThat(send(api + "/create", admin(), "en", update(skill, skill.first())).getStatusCode().value()).isEqualTo(403);
		JsonNode first = answer(api + "/create", token, "en", update(skill, skill.first()));
		JsonNode second = answer(api + "/create", token, "en", update(skill, skill.second()));
		assertThat(first.get("student_id").asLong()).isEqualTo(student);
		// The body carries no score, so the scores checked here come from the server.
		assertThat(first.get("score").asDouble()).isEqualTo(4.0);
		assertThat(second.get("score").asDouble()).isEqualTo(skill.secondScore());
		long id1 = first.get(id).asLong();
		long id2 = second.get(id).asLong();
		// Moving created_at to 10:00 on the week's first day and on the next day puts both updates
		// inside the week, so the dashboard graph for the grade counts only them.
		jdbc.update("UPDATE " + skill.name() + "_update SET created_at = ? WHERE " + id + " = ?", ts(week.from().plusHours(10)), id1);
		jdbc.update("UPDATE " + skill.name() + "_update SET created_at = ? WHERE " + id + " = ?", ts(week.from().plusDays(1).plusHours(10)), id2);

		// The standard read back is the 4 that update sends.
		assertThat(answer(api + "/get-by-id", token, "en", Map.of("id", id1)).get("standard_id").asLong()).isEqualTo(4);
		assertThat(answer(api + "/get-" + skill.kebab() + "-update-by-id", token, "en", Map.of("id", id2)).get("student_id").asLong()).isEqualTo(student);
		// Id 0 matches no update, and the answer is 200 with an empty body rather than a not-found
		// status.
		ResponseEntity<String> unknown = send(api + "/get-by-id", token, "en", Map.of("id", 0));
		assertThat(unknown.getStatusCode().value()).isEqualTo(200);
		assertThat(unknown.getBody()).isNull();

		// A page size of 1 sorted by createdAt ascending gives a total of 2 but shows only the
		// earlier update.
		JsonNode page = answer(api + "/get-by-student-id", token, "en", paging(student, 1, "asc"));
		assertThat(page.get("totalElements").asLong()).isEqualTo(2);
		assertThat(page.at("/content/0/" + id).asLong()).isEqualTo(id1);
		JsonNode log = answer(api + "/get-" + skill.kebab() + "-update-log-by-student-id", token, "en", Map.of("student_id", student)).get("content");
		// The log lists the newest update first.
		assertThat(ids(log, id)).containsExactly(id2, id1);
		// For relationship skills the log nests the answer under its part, so the path becomes
		// /0/communication/color. Its text is that of the lowest data set of the second update.
		assertThat(log.at("/0" + skill.part() + "/color").asText()).isEqualTo("#F9A825");
		assertThat(log.at("/0" + skill.part() + "/text").asText()).isEqualTo(text(skill.second()));
		JsonNode days = answer(api + "/find-by-student-id-and-between-from-date-and-end-date", token, "en",
				Map.of("student_id", student, "from_date", "2002-01-08", "to_date", "2002-01-13"));
		// The range starts on the week's second day, so it leaves out the first update made on the
		// first day.
		assertThat(ids(days, id)).containsExactly(id2);

		String categoryAndScore = api + "/get-category-and-score-by-" + skill.kebab() + "-update-id-and-score";
		// The score given, 2.5, is echoed back together with the category it falls in.
		JsonNode category = answer(categoryAndScore, token, "en", Map.of("id", id1, "score", 2.5));
		assertThat(category.at("/category/category_name").asText()).isEqualTo("Strong");
		assertThat(category.get("score").asDouble()).isEqualTo(2.5);

		// The dates are sent as epoch milliseconds, while the single student id goes in a list.
		Map<String, Object> dates = Map.of("student_ids", List.of(student), "from_date", ts(week.from()).getTime(), "to_date", ts(week.to()).getTime());
		// Single-answer skills have a plain endpoint. Relationship skills need the occurrence
		// endpoint with a child category and a standard filter, so that only the communication
		// answer is counted.
		JsonNode byStandards = skill.parts() == 1 ? answer(api + "/get-by-student-ids-and-from-date-and-to-date", token, "en", dates)
				: answer(api + "/get-occurrence-and-occurrence-average-by-student-ids-and-from-date-and-to-date", token, "en",
						with(dates, "assessmentChildCategory", "COMMUNICATION", "shouldFilterWithStandard", true));
		// The first update's answer appears in the 3-5 band with the triple 1, 1.0 and 50.0, and
		// the 6-12 band shows an occurrence of 0.
		assertThat(occurrence(byStandards.get("_3_5"), text(skill.first()))).isEqualTo("1 1.0 50.0");
		assertThat(occurrence(byStandards.get("_6_12"), text(skill.first()))).startsWith("0 ");
		if (skill.parts() == 4) {
			// The ordered listing must hold id1 before id2, with any other updates in between.
			assertThat(ids(answer(api + "/get-all-order-by-relationship-skills-update-id", token, "en", null), id)).containsSubsequence(id1, id2);
		}

		JsonNode graph = graph(admin(), body(skill.graph(), week, "gradeIds", List.of(grade.id())));
		// The expected average divides 50.0 by the part count: 50.0 for one part, and 12.5 for
		// four parts, where each update carries four answers.
		String counted = "1 1.0 " + 50.0 / skill.parts();
		assertThat(occurrence(graph, text(skill.first()))).isEqualTo(counted);
		assertThat(occurrence(graph, text(skill.second()))).isEqualTo(counted);
	}

	@Test
	void aRelationshipSkillsUpdateSortsItsPartsAndWantsOneKnownAnswerForEachPart() {
		Account account = newAccount("student");
		// The student is inserted directly at standard 4 and is given an accepted access code.
		newAccessCode(insert("INSERT INTO student (account_id, standard_id, first_name, last_name) VALUES (?, 4, 'Stu', ?)", account.getAccount_id(), unique()),
				"ACCEPTED");
		String token = tokenOf(account);
		Skill skill = skills().filter(s -> s.parts() == 4).findFirst().orElseThrow();
		JsonNode update = answer(skill.api() + "/create", token, "en", update(skill, skill.first()));
		// " 24, 15,18 ,21" comes back trimmed and sorted as "15,18,21,24", with one score and one
		// text for each part joined by commas.
		assertThat(update.get("data_set_ids").asText()).isEqualTo("15,18,21,24");
		assertThat(update.get("original_scores").asText()).isEqualTo("4.0,4.0,4.0,4.0");
		assertThat(update.get("text").asText())
				.isEqualTo("I shared my ideas clearly,I did my part in the group,I asked for help when I needed it,I said no to something unkind");
		// Each bad list is refused with 404 and its own message: only three ids, an id with no
		// data set, 16 where a peer pressure answer belongs, and no ids at all.
		Map<String, String> refusals = new HashMap<>(Map.of("15,18,21", "Four data set ids are needed, one for each part.",
				"15,18,21,999", "The data set was not found.", "15,18,21,16", "No peer pressure answer was given."));
		// The null key is added with put because Map.of rejects null keys and values.
		refusals.put(null, "No data set ids were given.");
		refusals.forEach((ids, message) -> {
			ResponseEntity<String> refused = send(skill.api() + "/create", token, "en", update(skill, ids));
			assertThat(refused.getStatusCode().value()).isEqualTo(404);
			assertThat(refused.getBody()).contains(message);
		});
	}

	static Stream<Skill> oneAnswerSkills() {
		return skills().filter(skill -> skill.parts() == 1);
	}

	@ParameterizedTest
	@MethodSource("oneAnswerSkills")
	void aLogWhoseDataSetIsGoneShowsTheUpdateWithoutPicture(Skill skill) {
		Account account = newAccount("student");
		long student = insert("INSERT INTO student (account_id, standard_id, first_name, last_name) VALUES (?, 4, 'Stu', ?)", account.getAccount_id(), unique());
		newAccessCode(student, "ACCEPTED");
		// The row is written straight to the table with data_set_id 0, next to a stored text.
		jdbc.update("INSERT INTO " + skill.name() + "_update (student_id, standard_id, data_set_id, score, text, text_es, created_at) "
				+ "VALUES (?, 4, 0, 3, 'Gone', 'Ido', NOW(6))", student);

		JsonNode log = answer(skill.api() + "/get-" + skill.kebab() + "-update-log-by-student-id", tokenOf(account), "en", Map.of("student_id", student));
		assertThat(log.at("/content/0/text").asText()).isEqualTo("Gone");
		// The log still shows the update's own text, but its color is a JSON null.
		assertThat(log.at("/content/0/color").isNull()).isTrue();
	}

	@Test
	void friendshipAnalysisKeepsTheCountsOfEachDataSetOfTheSameAnswer() {
		Period week = week("2002-01-14");
		// The student has no account, because only the repository is called.
		long student = insert("INSERT INTO student (standard_id, first_name, last_name) VALUES (4, 'Stu', ?)", unique());
		String text = "Same " + unique();
		// Three rows share one text but use data sets 6, 8 and 8.
		for (long dataSet : new long[] { 6, 8, 8 }) {
			jdbc.update("INSERT INTO social_awareness_update (student_id, standard_id, data_set_id, score, text, text_es, created_at) VALUES (?, 4, ?, 3, ?, ?, ?)",
					student, dataSet, text, text + " es", ts(week.from().plusHours(10)));
		}

		List<AssessmentOccurrence> occurrences = socialAwarenessUpdateCriteriaRepository.getFriendshipAnalysisByStudentIdsAndBetweenFromDateAndToDate(
				List.of(student), ts(week.from()), ts(week.to()));
		// The rows are counted per data set, giving 1 for set 6 and 2 for set 8, instead of one
		// count of 3 for the shared text.
		assertThat(occurrences.stream().filter(o -> o.getText_to_display().equals(text)).map(AssessmentOccurrence::getOccurrence)).containsExactly(1L, 2L);
	}

	/** An update with the data set ids (a comma list for relationship skills), for another student than the caller. */
	private Map<String, Object> update(Skill skill, String ids) {
		// A HashMap is needed because data_set_ids may be null in the refusal test, and Map.of
		// rejects null values.
		Map<String, Object> body = new HashMap<>(Map.of("student_id", 1, "standard_id", 4));
		if (skill.parts() == 4) {
			body.put("data_set_ids", ids);
		} else {
			// Single-answer bodies copy the text and text_es of their data set, so the stored
			// texts match the data_set table.
			body.put("data_set_id", Long.parseLong(ids));
			body.put("text", text(ids));
			body.put("text_es", jdbc.queryForObject("SELECT text_to_display_es FROM data_set WHERE data_set_id = ?", String.class, ids));
		}
		return body;
	}

	private static Map<String, Object> paging(long student, int pageSize, String orderBy) {
		return Map.of("student_id", student, "pageNo", 0, "pageSize", pageSize, "sortBy", "createdAt", "orderBy", orderBy);
	}

	/**
	 * Copies the body and adds the arguments two at a time as key and value. An odd number of
	 * arguments ends in an ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, Object> with(Map<String, Object> body, Object... pairs) {
		Map<String, Object> more = new HashMap<>(body);
		for (int i = 0; i < pairs.length; i += 2) {
			more.put((String) pairs[i], pairs[i + 1]);
		}
		return more;
	}

	private static List<Long> ids(JsonNode updates, String id) {
		// findValues collects every field of that name at any depth in document order, and Jackson
		// then converts them to longs.
		return JSON.convertValue(updates.findValues(id), JSON.getTypeFactory().constructCollectionType(List.class, Long.class));
	}

	/** The text of the data set, or of the first (lowest) of a comma list. */
	private String text(String ids) {
		// The split trims spaces around commas, so "24, 15,18 ,21" gives 24, 15, 18 and 21, and
		// the minimum is 15.
		long first = Arrays.stream(ids.split("\\s*,\\s*")).mapToLong(Long::parseLong).min().orElseThrow();
		return jdbc.queryForObject("SELECT text_to_display FROM data_set WHERE data_set_id = ?", String.class, first);
	}

	/** "occurrence count occurrence_average" of the text in a list of occurrences. */
	private static String occurrence(JsonNode occurrences, String text) {
		// Each number is printed as Jackson writes the node, for example "1 1.0 50.0". If no entry
		// has the text, orElseThrow ends the test.
		return StreamSupport.stream(occurrences.spliterator(), false).filter(o -> o.get("text_to_display").asText().equals(text))
				.map(o -> o.get("occurrence") + " " + o.get("count") + " " + o.get("occurrence_average")).findFirst().orElseThrow();
	}

}
