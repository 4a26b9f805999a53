/*
 * Checks the mood graphs over 2001 weeks of their own. It covers how often each demographic
 * reports moods, the most and least reported moods, each mood beside the reporters' test scores,
 * and the moods recorded before and after a lesson video or a post. Mood updates are stored
 * against school year 7 while the students belong to the test's grade, yet the by-grade figures
 * still come out under the test grade's name. The insight tests write activity rows by hand to set
 * the before and after mood fields.
 */
package com.fenvidor.focus.server.dashboard;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Self-awareness: how often students reported moods, which moods, with what test scores, and the
 * moods before and after a lesson or a post.
 */
class MoodAnalyticsTest extends DashboardFixtures {

	/**
	 * Passed as the mood update's school year, not the student's.
	 */
	private static final long GRADE_6 = 7;
	private static final long HAPPY = 1;
	private static final long SAD = 5;

	@Test
	void moodReportsAreCountedAveragedAndScored() {
		Period week = week("2001-04-02");
		Grade grade = grade();
		long a = student(grade, "Female", week.day(0, 8, 0));
		long b = student(grade, "Male", week.day(0, 8, 0));
		moodUpdate(a, GRADE_6, HAPPY, 8, week.day(0, 10, 0));
		moodUpdate(a, GRADE_6, HAPPY, 7, week.day(1, 10, 0));
		moodUpdate(b, GRADE_6, SAD, 3, week.day(2, 10, 0));
		testResult(a, 10, week.day(0, 9, 0));
		testResult(b, 20, week.day(2, 9, 0));
		String token = admin();

		JsonNode reporting = graph(token, body("SELF_REPORTING", week)).get("en");
		// The first figure is reports per day over the week's 7 days: 2 / 7 rounds to 0.29, 1 / 7
		// to 0.14 and 3 / 7 to 0.43.
		assertThat(reporting.get("Gender").get("Female").toString()).isEqualTo("[0.29,2.00,2.00,2.00]");
		assertThat(reporting.get("Gender").get("Male").toString()).isEqualTo("[0.14,1.00,1.00,1.00]");
		assertThat(reporting.get("Grade").get(grade.name()).toString()).isEqualTo("[0.43,3.00,3.00,3.00]");

		JsonNode mostAndLeast = graph(token, body("MOST_AND_LEAST_REPORTED", week)).get("en");
		assertThat(mostAndLeast.get("Overall").get("Overall").toString()).isEqualTo("[\"Happy ( 2.0 ) \",\"Sad ( 1.0 ) \"]");
		// b reported only Sad, so Sad is both Male's most and least reported mood.
		assertThat(mostAndLeast.get("Gender").get("Male").toString()).isEqualTo("[\"Sad ( 1.0 ) \",\"Sad ( 1.0 ) \"]");

		// Each mood gives [reports, score]. Happy's 2 reports come from a, whose result is 10, and
		// Sad's 1 comes from b, whose result is 20. Moods nobody reported give [0.0,0.0].
		assertThat(graph(token, body("MOOD_ANALYSIS_AND_COMPETENCY_SCORE", week, "gradeIds", List.of(grade.id()))).get("en").toString())
				.isEqualTo("{\"labels\":[\"Happy\",\"Calm\",\"Tired\",\"Nervous\",\"Sad\",\"Angry\"],\"dataset\":[{\"label\":\"Grade\","
						+ "\"data\":[[2.0,10.0],[0.0,0.0],[0.0,0.0],[0.0,0.0],[1.0,20.0],[0.0,0.0]]}]}");

		JsonNode happy = emotion(graph(token, body("MOOD_ANALYSIS", week, "gradeIds", List.of(grade.id()))).get("_6_12"), "Happy");
		assertThat(happy.get("occurrence").asLong()).isEqualTo(2);
		assertThat(happy.get("count").asDouble()).isEqualTo(1.0);
		// 2 of the week's 3 reports are Happy, which is 66.67 percent; count 1.0 matches the one
		// student who reported it.
		assertThat(happy.get("occurrence_average").asDouble()).isEqualTo(66.67);
	}

	@Test
	void moodInsightsShowTheMoodsBeforeAndAfterALessonOrAPost() {
		Period week = week("2001-04-16");
		Grade grade = grade();
		long instructor = instructor(week.day(0, 8, 0), grade);
		// The student is given the instructor so that the by-instructor graph finds her row.
		long a = student(grade, instructor, "Female", "Asian", java.time.LocalDate.of(2014, 6, 1), week.day(0, 8, 0));
		String name = jdbc.queryForObject("SELECT CONCAT(first_name, ' ', last_name) FROM student WHERE student_id = ?", String.class, a);
		long sad = moodUpdate(a, GRADE_6, SAD, 3, week.day(0, 10, 0));
		long happy = moodUpdate(a, GRADE_6, HAPPY, 8, week.day(0, 10, 20));
		long post = insert("INSERT INTO post (post_type, post_title, post_title_es, created_at) VALUES ('ARTICLE', 'Kind words', 'Palabras amables', NOW(6))");
		// Inserts a lesson activity (type 2) with Sad before and Happy after, then a post view
		// (type 4) the next day with no mood after, stored as NULL text and id 0.
		jdbc.update("INSERT INTO activity (activity_type_id, student_id, start_date_time, end_date_time, entity_id, mood_update_before, "
				+ "level_of_focus_before, mood_update_after, level_of_focus_after, mood_update_id_before, mood_update_id_after) "
				+ "VALUES (2, ?, ?, ?, 1, 'Sad', 3, 'Happy', 8, ?, ?), (4, ?, ?, ?, ?, 'Sad', 3, NULL, 0, ?, 0)",
				a, ts(week.day(0, 10, 5)), ts(week.day(0, 10, 15)), sad, happy, a, ts(week.day(1, 10, 5)), ts(week.day(1, 10, 15)), post, sad);
		String token = admin();

		// Only the lesson activity appears here, titled with the name of video entity 1; the post
		// view belongs to the graph below.
		assertThat(graph(token, body("MOOD_INSIGHTS", week)).toString()).isEqualTo("[{\"student_name\":\"" + name
				+ "\",\"mood_before\":\"Sad (3.0)\",\"video_watched\":\"Slow breaths to calm down\",\"mood_after\":\"Happy (8.0)\"}]");
		// The sub mood reads N/A because moodUpdate stores sub mood 0; with no mood after, both
		// after fields come back null.
		assertThat(graph(token, body("MOOD_INSIGHTS_POST_BY_INSTRUCTOR", week, "instructor_id", instructor)).toString())
				.isEqualTo("[{\"student_name\":\"" + name + "\",\"mood_before\":\"Sad (3.0)\",\"sub_mood_before\":\"N/A (3.0)\","
						+ "\"post_type\":\"ARTICLE\",\"post_viewed\":\"Kind words\",\"post_viewed_es\":\"Palabras amables\","
						+ "\"mood_after\":null,\"sub_mood_after\":null}]");

		JsonNode beforeAndAfter = graph(token, body("MOOD_BEFORE_AND_MOOD_AFTER", week));
		assertThat(emotion(beforeAndAfter.get("before").get("_6_12"), "Sad").get("occurrence").asLong()).isEqualTo(1);
		// The after moods are Happy or none, so Sad never counts there.
		assertThat(emotion(beforeAndAfter.get("after").get("_6_12"), "Sad").get("occurrence").asLong()).isEqualTo(0);
	}

	@Test
	void aMoodInsightWhoseMoodUpdateIsGoneShowsNA() {
		Period week = week("2001-04-23");
		long a = student(grade(), "Female", week.day(0, 8, 0));
		long sad = moodUpdate(a, GRADE_6, SAD, 3, week.day(0, 10, 0));
		// The row leaves out the mood texts and sets its after id to 0. The before mood is still
		// read as Sad through update sad, and the after mood shows N/A with focus 0.
		jdbc.update("INSERT INTO activity (activity_type_id, student_id, start_date_time, end_date_time, entity_id, level_of_focus_before, "
				+ "level_of_focus_after, mood_update_id_before, mood_update_id_after) VALUES (2, ?, ?, ?, 1, 3, 0, ?, 0)",
				a, ts(week.day(0, 10, 5)), ts(week.day(0, 10, 15)), sad);

		assertThat(graph(admin(), body("MOOD_INSIGHTS", week)).toString()).contains("\"mood_before\":\"Sad (3.0)\"", "\"mood_after\":\"N/A (0.0)\"");
	}

	/**
	 * Finds the emotion entry by name; on a miss it fails with the whole list in the message.
	 */
	private static JsonNode emotion(JsonNode emotions, String name) {
		for (JsonNode emotion : emotions) {
			if (emotion.get("emotion").asText().equals(name)) {
				return emotion;
			}
		}
		throw new AssertionError(name + " not in " + emotions);
	}

}
