/*
 * Checks the time and view graphs, mostly over a 2001 week of their own, and the per-instructor
 * daily graph over the seven days that end today. Logins (activity type 1) give time in the
 * program. Type 2 activities count lesson-video views by entity id, and type 4 activities count
 * post views. Several graphs read the same rows, so one set of rows checks many sums.
 */
package com.fenvidor.focus.server.dashboard;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Time spent in the program by students and teachers, and views of lesson videos and of posts.
 */
class StatsTest extends DashboardFixtures {

	@Test
	void timeSpentAndViewsAddUpTheActivitiesOfTheDates() {
		Period week = week("2001-02-19");
		Grade grade = grade();
		long a = student(grade, 0, "Female", "Asian", LocalDate.of(2014, 6, 1), week.day(0, 8, 0));
		long b = student(grade, 0, "Male", "White European", LocalDate.of(2014, 6, 1), week.day(0, 8, 0));
		login(a, week.day(0, 10, 0), 30);
		login(a, week.day(1, 10, 0), 30);
		login(b, week.day(2, 10, 0), 90);
		// Starts 30 minutes before the week and ends before it begins, so b's week total stays at
		// 90.
		login(b, week.from().minusMinutes(30), 10);
		long instructor = instructor(week.day(0, 8, 0), grade);
		activity(1, 0, instructor, week.day(3, 9, 0), 45, 0);
		activity(2, a, 0, week.day(0, 11, 0), 5, 1);
		activity(2, a, 0, week.day(3, 11, 0), 5, 1);
		activity(2, b, 0, week.day(1, 11, 0), 5, 2);
		// Entity 999 is not among the counted videos, as the total of 3 below shows.
		activity(2, b, 0, week.day(1, 12, 0), 5, 999);
		long article = post("ARTICLE");
		activity(4, a, 0, week.day(4, 11, 0), 5, article);
		activity(4, b, 0, week.day(4, 12, 0), 5, article);
		activity(4, b, 0, week.day(4, 13, 0), 5, post("VIDEO"));
		String token = admin();

		JsonNode students = graph(token, body("TIME_SPENT_BY_STUDENTS", week)).get("en");
		// The first figure is minutes per day over 7 days: 90 / 7 is 12.86, 60 / 7 is 8.57, and
		// the grade's 150 / 7 is 21.43.
		assertThat(students.get("Gender").toString()).isEqualTo("{\"Male\":[12.86,90.00,90.00,90.00],"
				+ "\"Female\":[8.57,60.00,60.00,60.00],\"Other\":[0.00,0.00,0.00,0.00]}");
		assertThat(students.get("Grade").get(grade.name()).toString()).isEqualTo("[21.43,150.00,150.00,150.00]");

		assertThat(graph(token, body("TIME_SPENT_BY_TEACHERS", week)).get("en").get("Grade").get(grade.name()).toString())
				.isEqualTo("[6.43,45.00,45.00,45.00]");
		JsonNode teachers = graph(token, body("TIME_SPENT_BY_GRADE", week)).get("en");
		// The instructor's 45 minutes are all of the teacher time, hence 100.00 percent.
		assertThat(teachers.get(grade.name()).toString()).isEqualTo("[45.0,100.00]");
		assertThat(teachers.get("Total").toString()).isEqualTo("[45.0,100.00]");

		// Entity 1's two views of 3 make 66.67 percent, and entity 2's one view makes 33.33.
		assertThat(graph(token, body("VIDEOS", week)).get("en").toString()).isEqualTo("{\"Slow breaths to calm down\":[2,66.67],"
				+ "\"Giving your feelings a name\":[1,33.33],\"Total\":[3,100.00]}");
		assertThat(graph(token, body("VIDEOS_DEMOGRAPHIC", week, "genders", List.of("Female", "Male"))).get("en").get("Gender").toString())
				.isEqualTo("{\"Female\":[2,66.67],\"Male\":[1,33.33],\"Total\":[3,100.00]}");
		// Only the ARTICLE post is listed; postType filters out the view of the VIDEO post.
		assertThat(graph(token, body("POST_ARTICLES", week, "postType", "ARTICLE")).get("en").toString())
				.isEqualTo("{\"Article " + article + "\":[2,100.00],\"Total\":[2,100.00]}");
	}

	@Test
	void timeSpentByAgeCountsTheYearsAStudentHasCompleted() {
		Period week = week("2001-03-19");
		Grade grade = grade();
		int year = LocalDate.now().getYear();
		// Born ten years before tomorrow, so this student has completed only 9 years today.
		long nine = student(grade, 0, "Female", "Asian", LocalDate.now().plusDays(1).minusYears(10), week.day(0, 8, 0));
		long twelve = student(grade, 0, "Male", "Asian", LocalDate.of(year - 12, 1, 1), week.day(0, 8, 0));
		long adult = student(grade, 0, "Male", "Asian", LocalDate.of(year - 30, 1, 1), week.day(0, 8, 0));
		login(nine, week.day(0, 10, 0), 30);
		login(twelve, week.day(1, 10, 0), 60);
		login(adult, week.day(1, 10, 0), 60);

		JsonNode ages = graph(admin(), body("TIME_SPENT_BY_DEMOGRAPHIC", week, "demographicType", "AGE")).get("en");
		assertThat(ages).hasSize(17);
		assertThat(ages.get("9").toString()).isEqualTo("[30.0,33.33]");
		assertThat(ages.get("12").toString()).isEqualTo("[60.0,66.67]");
		// The adult's 60 minutes count nowhere: Total is the 30 + 60 of ages 9 and 12, and 30 of
		// 90 is 33.33 percent.
		assertThat(ages.get("Total").toString()).isEqualTo("[90.0,100.00]");
	}

	@Test
	void timeSpentByDayCountsOnlyTheNamedInstructorsStudents() {
		Grade grade = grade();
		long instructor = instructor(LocalDateTime.now(), grade);
		long own = student(grade, instructor, "Female", "Asian", LocalDate.of(2014, 6, 1), LocalDateTime.now());
		long other = student(grade, instructor(LocalDateTime.now(), grade), "Female", "Asian", LocalDate.of(2014, 6, 1), LocalDateTime.now());
		LocalDateTime today = LocalDate.now().atTime(0, 30);
		login(own, today, 20);
		login(own, today.minusDays(2), 10);
		// Nine days back, outside the seven days.
		login(own, today.minusDays(9), 10);
		// A student of another instructor, left out by instructor_id.
		login(other, today, 30);

		JsonNode byGrade = graph(admin(), body("TIME_SPENT_BY_DEMOGRAPHICS", "timeLine", "DAILY", "instructor_id", instructor,
				"gradeIds", List.of(grade.id()))).get("en").get("Grade");

		assertThat(byGrade.get("labels")).hasSize(7);
		assertThat(byGrade.get("labels").get(6).asText()).isEqualTo(DAY.format(today));
		// Index 4 is two days ago with 10 minutes and index 6 is today with 20; the other
		// student's 30 does not appear.
		assertThat(byGrade.get("dataset").toString()).isEqualTo("[{\"label\":\"" + grade.name() + "\",\"data\":[0.0,0.0,0.0,0.0,10.0,0.0,20.0]}]");
	}

	private long post(String type) {
		// The title embeds the generated id, so an update sets it once the insert has returned
		// that id.
		long id = insert("INSERT INTO post (post_type, post_title, post_title_es, created_at) VALUES (?, 'x', 'x', NOW(6))", type);
		jdbc.update("UPDATE post SET post_title = ?, post_title_es = ? WHERE post_id = ?", "Article " + id, "Art\u00edculo " + id, id);
		return id;
	}

}
