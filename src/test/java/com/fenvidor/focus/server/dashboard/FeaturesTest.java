/*
 * Checks the screen-use graphs over one 2001 week. For students (by gender, grade and overall) and
 * for instructors (by grade and overall), it reports the screen with the most time and the screen
 * with the least. A further list gives each screen's views and its total and average time, over
 * students and instructors together. Type 3 activities are the screen visits, and the entity id
 * picks the screen.
 */
package com.fenvidor.focus.server.dashboard;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * The screens students and teachers spent most and least time on, and each screen's visits.
 */
class FeaturesTest extends DashboardFixtures {

	@Test
	void featuresAreTheScreensWithTheMostAndLeastTimeOfTheDates() {
		Period week = week("2001-03-05");
		Grade grade = grade();
		long a = student(grade, "Female", week.day(0, 8, 0));
		long b = student(grade, "Male", week.day(0, 8, 0));
		activity(3, a, 0, week.day(0, 10, 0), 10, 3);
		// a's 10 and 5 minutes on entity 3 add up to the 15 shown for Lessons.
		activity(3, a, 0, week.day(1, 10, 0), 5, 3);
		activity(3, a, 0, week.day(2, 10, 0), 2, 4);
		activity(3, b, 0, week.day(2, 11, 0), 5, 1);
		long instructor = instructor(week.day(0, 8, 0), grade);
		activity(3, 0, instructor, week.day(3, 10, 0), 3, 7);
		activity(3, 0, instructor, week.day(4, 10, 0), 1, 1);
		String token = admin();

		JsonNode students = graph(token, body("BY_STUDENTS_DEMOGRAPHICS", week)).get("en");
		// b used one screen, so Male's most and least are both Home; with no Other student, that
		// entry holds two empty strings.
		assertThat(students.get("Gender").toString()).isEqualTo("{\"Male\":[\"Home (00:05:00)\",\"Home (00:05:00)\"],"
				+ "\"Female\":[\"Lessons (00:15:00)\",\"Journal (00:02:00)\"],\"Other\":[\"\",\"\"]}");
		assertThat(students.get("Grade").get(grade.name()).toString()).isEqualTo("[\"Lessons (00:15:00)\",\"Journal (00:02:00)\"]");
		assertThat(students.get("Overall").get("Overall").toString()).isEqualTo("[\"Lessons (00:15:00)\",\"Journal (00:02:00)\"]");

		JsonNode teachers = graph(token, body("BY_TEACHER_S_GRADES", week)).get("en");
		assertThat(teachers.get("Grade").get(grade.name()).toString()).isEqualTo("[\"Profile (00:03:00)\",\"Home (00:01:00)\"]");
		assertThat(teachers.get("Overall").get("Overall").toString()).isEqualTo("[\"Profile (00:03:00)\",\"Home (00:01:00)\"]");

		// Home's two views are b's 5 minutes and the instructor's 1, so its 6 minutes average 3.
		// Lessons' 15 minutes over two views average 7:30.
		assertThat(graph(token, body("PAGE_PERFORMANCE_ANALITICS", week)).toString()).isEqualTo("["
				+ "{\"page_name\":\"Home\",\"page_name_es\":\"Inicio\",\"views\":2,\"time\":\"00:06:00\",\"avg_time\":\"00:03:00\"},"
				+ "{\"page_name\":\"Lessons\",\"page_name_es\":\"Lecciones\",\"views\":2,\"time\":\"00:15:00\",\"avg_time\":\"00:07:30\"},"
				+ "{\"page_name\":\"Journal\",\"page_name_es\":\"Diario\",\"views\":1,\"time\":\"00:02:00\",\"avg_time\":\"00:02:00\"},"
				+ "{\"page_name\":\"Profile\",\"page_name_es\":\"Perfil\",\"views\":1,\"time\":\"00:03:00\",\"avg_time\":\"00:03:00\"}]");
	}

}
