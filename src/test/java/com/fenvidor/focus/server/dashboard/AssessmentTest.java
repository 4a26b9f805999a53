/*
 * Checks the test-score graphs on a daily time line of seven days that ends today. The graphs are
 * filtered to grades of the test's own, so its students are made and dated now rather than in a
 * 2001 week. Each graph reads the same rows: two students of one grade, one student of another,
 * and logins that the time-beside-score graph sets against the scores.
 */
package com.fenvidor.focus.server.dashboard;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Scores of the social-emotional test by day, by grade, for one kind of question, and beside the
 * time spent in the program.
 */
class AssessmentTest extends DashboardFixtures {

	@Test
	void strandScoresAreTheAverageOfEachDaysResults() {
		Grade grade = grade();
		Grade other = grade();
		long a = student(grade, "Female", LocalDateTime.now());
		long b = student(grade, "Male", LocalDateTime.now());
		long c = student(other, "Male", LocalDateTime.now());
		// Half past midnight of today; each minusDays keeps that time, so every row falls on the
		// day its label names.
		LocalDateTime today = LocalDate.now().atTime(0, 30);
		// Self-management questions: 3 (option weight), 4 (reversed: option reverse_weight); 1 is self-awareness.
		testResult(a, 10, today, 3, 4, 4, 1, 1, 2);
		testResult(b, 20, today, 3, 2, 4, 4);
		testResult(a, 12, today.minusDays(3));
		// Eight days back lies outside the seven days, so this 50 must not reach any sum.
		testResult(a, 50, today.minusDays(8));
		// c is in the other grade, so its 30 shows only where that grade is asked for.
		testResult(c, 30, today);
		login(a, today, 30);
		login(b, today, 30);
		login(a, today.minusDays(3), 20);
		String token = admin();
		String day = DAY.format(today);
		String threeDaysAgo = DAY.format(today.minusDays(3));

		Map<String, Double> stored = series(graph(token, body("SEL_STRANDS", "timeLine", "DAILY", "gradeIds", List.of(grade.id()))).get("en"));
		assertThat(stored).hasSize(7);
		// Today's results of 10 and 20 average to 15.0.
		assertThat(stored.get(day)).isEqualTo(15.0);
		assertThat(stored.get(threeDaysAgo)).isEqualTo(12.0);
		// 15 + 12 = 27, which proves that neither the 50 from eight days back nor c's 30 is
		// counted.
		assertThat(stored.values().stream().mapToDouble(Double::doubleValue).sum()).isEqualTo(27.0);

		Map<String, Double> selfManagement = series(graph(token, body("SEL_STRANDS", "timeLine", "DAILY", "gradeIds", List.of(grade.id()),
				"socio_emotional_test_question_type_id", 2)).get("en"));
		assertThat(selfManagement.get(day)).isEqualTo(5.5);
		// The result from three days ago has no answers, so the type-2 figure for that day is 0.0
		// even though its total score is 12.
		assertThat(selfManagement.get(threeDaysAgo)).isEqualTo(0.0);

		JsonNode byGrade = graph(token, body("SINGLE_DEMOGRAPHIC_COMPARISON", "timeLine", "DAILY", "gradeIds", List.of(grade.id(), other.id()))).get("en");
		assertThat(byGrade.get("labels")).hasSize(7);
		// There is one dataset per asked grade, in the order they are asked here; other holds only
		// c's 30 today.
		assertThat(byGrade.get("dataset").toString()).isEqualTo("[{\"label\":\"" + grade.name() + "\",\"data\":" + seven(12.0, 15.0) + "},"
				+ "{\"label\":\"" + other.name() + "\",\"data\":" + seven(0.0, 30.0) + "}]");

		JsonNode withTime = graph(token, body("TIME_SPENT_AND_SEL_STRANDS", "timeLine", "DAILY", "gradeIds", List.of(grade.id()))).get("en");
		// value is minutes and score is the mean result. The 30 + 30 login minutes today show as
		// 30.0 and the 20 from three days ago as 10.0, each the day's minutes divided by two, the
		// grade's number of students.
		assertThat(withTime.get(6).toString()).isEqualTo("{\"xLabel\":\"" + day + "\",\"value\":30.0,\"score\":15.0}");
		assertThat(withTime.get(3).toString()).isEqualTo("{\"xLabel\":\"" + threeDaysAgo + "\",\"value\":10.0,\"score\":12.0}");
	}

	/** Seven days' values: the one three days ago and today's, zero on the other days. */
	private static String seven(double threeDaysAgo, double today) {
		// Index 6 is today and index 3 is three days ago, matching the seven labels that end with
		// today.
		return "[0.0,0.0,0.0," + threeDaysAgo + ",0.0,0.0," + today + "]";
	}

}
