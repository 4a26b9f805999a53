package com.fenvidor.focus.server.dashboard;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fenvidor.focus.server.FocusTest;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Dashboard figures are taken over every student and instructor in the database, not over a
 * school's. Each test therefore gives its people a grade of its own (a new grade row and school
 * year), and where a graph counts every grade, dates in a week of 2001 of its own, which it first
 * clears of the rows an earlier run left there.
 */
public abstract class DashboardFixtures extends FocusTest {

	/** Reads decimals as written, so that 75.00 stays 75.00. */
	protected static final ObjectMapper JSON = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
			.setNodeFactory(JsonNodeFactory.withExactBigDecimals(true));
	protected static final String GRAPH = "/api/dashboard/get/socioEmotionalDataAnalytics";
	/** How the daily time line labels a day, e.g. "Mar 05, 2025". */
	protected static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH);

	/**
	 * standardId is the standard row made for this grade, which students and instructors are tied
	 * to.
	 */
	protected record Grade(long id, long standardId, String name) {
	}

	/** From the first day's 00:00 to the last day's 23:59:59. */
	protected record Period(LocalDateTime from, LocalDateTime to) {
		/**
		 * Days count from 0 for the first day. Since from is at midnight, seconds stay zero.
		 */
		LocalDateTime day(int day, int hour, int minute) {
			return from.plusDays(day).withHour(hour).withMinute(minute);
		}
	}

	/** Monday to Sunday of a week (7 days, 1 week, 1 month and 1 year), emptied of the rows dated in it. */
	protected Period week(String monday) {
		// Sunday is Monday + 6 days.
		return period(monday, LocalDate.parse(monday).plusDays(6).toString());
	}

	/** Days no other test uses, emptied of the rows an earlier run dated in them. */
	protected Period period(String first, String last) {
		// Ending at 23:59:59 lets BETWEEN take the whole last day but not the next midnight.
		Period period = new Period(LocalDate.parse(first).atStartOfDay(), LocalDate.parse(last).atTime(23, 59, 59));
		// Accounts are cleared by creation time and activities by start time, before the test
		// inserts its own rows.
		jdbc.update("DELETE FROM account WHERE created_at BETWEEN ? AND ?", ts(period.from()), ts(period.to()));
		jdbc.update("DELETE FROM activity WHERE start_date_time BETWEEN ? AND ?", ts(period.from()), ts(period.to()));
		for (String table : List.of("mood_update", "self_management_update", "social_awareness_update",
				"responsible_decision_making_update", "relationship_skills_update", "socio_emotional_test_result")) {
			jdbc.update("DELETE FROM " + table + " WHERE created_at BETWEEN ? AND ?", ts(period.from()), ts(period.to()));
		}
		return period;
	}

	protected Grade grade() {
		String name = "Grade " + unique();
		// The random suffix keeps each test's grade apart, and responses are looked up by this
		// name.
		long id = insert("INSERT INTO grade (grade_name, grade_name_es) VALUES (?, ?)", name, name + " es");
		return new Grade(id, insert("INSERT INTO standard (standard_name, grade_id) VALUES (?, ?)", name, id), name);
	}

	/** A student with an accepted access code, whose account was made at the given time. */
	protected long student(Grade grade, long instructorId, String gender, String ethnicity, LocalDate birth, LocalDateTime created) {
		// A unique username keeps repeated runs from clashing on accounts.
		long account = insert("INSERT INTO account (username, role_in_organization, created_at) VALUES (?, 'student', ?)",
				unique() + "@test.org", ts(created));
		// NULLIF turns instructor 0 into NULL, so 0 means no instructor.
		long id = insert("INSERT INTO student (account_id, standard_id, instructor_id, first_name, last_name, gender, ethnicity, date_of_birth) "
				+ "VALUES (?, ?, NULLIF(?, 0), 'Stu', ?, ?, ?, ?)", account, grade.standardId(), instructorId, unique(), gender, ethnicity, birth);
		newAccessCode(id, "ACCEPTED");
		return id;
	}

	protected long student(Grade grade, String gender, LocalDateTime created) {
		// Defaults are no instructor, "Asian", born 2014-06-01.
		return student(grade, 0, gender, "Asian", LocalDate.of(2014, 6, 1), created);
	}

	/** An instructor teaching a school year of each grade, whose account was made at the given time. */
	protected long instructor(LocalDateTime created, Grade... grades) {
		long account = insert("INSERT INTO account (username, role_in_organization, created_at) VALUES (?, 'instructor', ?)",
				unique() + "@test.org", ts(created));
		long id = insert("INSERT INTO instructor (account_id, first_name, last_name) VALUES (?, 'Ina', ?)", account, unique());
		for (Grade grade : grades) {
			// One instructor_standard row per grade. With no grades, the instructor teaches none.
			jdbc.update("INSERT INTO instructor_standard (instructor_id, standard_id) VALUES (?, ?)", id, grade.standardId());
		}
		return id;
	}

	/** An activity of the type by the student (or, with student 0, the instructor) lasting the minutes. */
	protected long activity(long type, long studentId, long instructorId, LocalDateTime start, int minutes, long entityId) {
		// Student or instructor 0 is stored as NULL. The end is start + minutes, and created_at is
		// the insert time, not the start.
		return insert("INSERT INTO activity (activity_type_id, student_id, instructor_id, start_date_time, end_date_time, entity_id, created_at) "
				+ "VALUES (?, NULLIF(?, 0), NULLIF(?, 0), ?, ?, ?, NOW(6))", type, studentId, instructorId, ts(start), ts(start.plusMinutes(minutes)), entityId);
	}

	protected long login(long studentId, LocalDateTime start, int minutes) {
		// Type 1 with no instructor and entity 0.
		return activity(1, studentId, 0, start, minutes, 0);
	}

	/** A result of the test with its total score, and the options chosen (question id, option id pairs). */
	protected long testResult(long studentId, double score, LocalDateTime created, long... answers) {
		long id = insert("INSERT INTO socio_emotional_test_result (student_id, score, created_at) VALUES (?, ?, ?)", studentId, score, ts(created));
		// Answers are read in pairs. An odd count throws on the last element.
		for (int i = 0; i < answers.length; i += 2) {
			jdbc.update("INSERT INTO socio_emotional_test_answer (socio_emotional_test_result_id, socio_emotional_test_question_id, "
					+ "socio_emotional_test_question_option_id) VALUES (?, ?, ?)", id, answers[i], answers[i + 1]);
		}
		return id;
	}

	/** A mood update of the mood (1 Happy ... 6 Angry) made in the school year, with its focus level. */
	protected long moodUpdate(long studentId, long standardId, long moodId, float focus, LocalDateTime created) {
		// queryForMap needs exactly one mood row and throws otherwise. The update copies the
		// mood's texts.
		Map<String, Object> mood = jdbc.queryForMap("SELECT mood, mood_es FROM mood WHERE mood_id = ?", moodId);
		return insert("INSERT INTO mood_update (student_id, standard_id, mood_id, text, text_es, level_of_focus, sub_mood_id, created_at) "
				+ "VALUES (?, ?, ?, ?, ?, ?, 0, ?)", studentId, standardId, moodId, mood.get("mood"), mood.get("mood_es"), focus, ts(created));
	}

	/** An update of a one-answer skill (self_management, social_awareness, responsible_decision_making) with the data set's answer. */
	protected void skillUpdate(String skill, long studentId, Grade grade, long dataSetId, LocalDateTime created) {
		Map<String, Object> answer = jdbc.queryForMap("SELECT text_to_display, text_to_display_es, score FROM data_set WHERE data_set_id = ?", dataSetId);
		// The skill is spliced into the table name. Score and texts are copied from the data set.
		jdbc.update("INSERT INTO " + skill + "_update (student_id, standard_id, data_set_id, score, text, text_es, created_at) VALUES (?, ?, ?, ?, ?, ?, ?)",
				studentId, grade.standardId(), dataSetId, answer.get("score"), answer.get("text_to_display"), answer.get("text_to_display_es"), ts(created));
	}

	/** The graph the body asks for, answered 200, as the caller (in English). */
	protected JsonNode graph(String token, Map<String, Object> body) {
		return answer(GRAPH, token, "en", body);
	}

	protected JsonNode answer(String path, String token, String language, Object body) {
		ResponseEntity<String> response = send(path, token, language, body);
		// The body is attached to the assertion so a non-200 answer shows what the server said.
		assertThat(response.getStatusCode().value()).as(response.getBody()).isEqualTo(200);
		try {
			return JSON.readTree(response.getBody());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected ResponseEntity<String> send(String path, String token, String language, Object body) {
		HttpHeaders headers = new HttpHeaders();
		// The token is sent exactly as given. Any scheme prefix is the caller's.
		headers.set(HttpHeaders.AUTHORIZATION, token);
		headers.set(HttpHeaders.ACCEPT_LANGUAGE, language);
		headers.set(HttpHeaders.CONTENT_TYPE, "application/json");
		return rest.exchange(path, HttpMethod.POST, new HttpEntity<>(body, headers), String.class);
	}

	/** A request body: the graph type, then name and value pairs. */
	protected static Map<String, Object> body(String graphType, Object... pairs) {
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("graphType", graphType);
		for (int i = 0; i < pairs.length; i += 2) {
			// Pairs go name then value. An odd count throws, and a repeated name keeps the last
			// value.
			body.put((String) pairs[i], pairs[i + 1]);
		}
		return body;
	}

	/** A request body for the period's dates. */
	protected static Map<String, Object> body(String graphType, Period week, Object... pairs) {
		Map<String, Object> body = body(graphType, pairs);
		// Dates are sent as epoch milliseconds, converted in the JVM's default zone.
		body.put("fromDate", ts(week.from()).getTime());
		body.put("toDate", ts(week.to()).getTime());
		return body;
	}

	protected String admin() {
		return tokenOf(newAccount("admin"));
	}

	/** The values of a series of points ({xLabel, value}) by label. */
	protected static Map<String, Double> series(JsonNode points) {
		Map<String, Double> values = new LinkedHashMap<>();
		// A repeated label keeps the last value. asDouble reads a non-number as 0.0.
		points.forEach(point -> values.put(point.get("xLabel").asText(), point.get("value").asDouble()));
		return values;
	}

	protected static Timestamp ts(LocalDateTime time) {
		return Timestamp.valueOf(time);
	}

	protected static String unique() {
		// Eight hex characters of a random UUID. Clashes are unlikely, not impossible.
		return UUID.randomUUID().toString().substring(0, 8);
	}

}
