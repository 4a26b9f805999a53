/*
 * Seeds students, instructors, logins and instructor activity, then checks the counting graphs
 * with an admin token. Tests with a fixed period create rows at moments relative to that period,
 * while the login timelines are anchored at the current date because their periods end today.
 * Expected values are counts, shares of a total as percentages with two decimals, or four averages
 * of a count over the period.
 */
package com.fenvidor.focus.server.dashboard;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Counts of students and instructors, their logins and the hours and grades of those logins.
 */
class UserStatsTest extends DashboardFixtures {

	@Test
	void overallTeachersStudentsAndOperatingSystemsCountTheAccountsMadeInTheDates() {
		Period week = week("2001-01-08");
		Grade grade = grade();
		// Three students inside the week, one of them late on its last day, and a fourth created
		// an hour before the week starts, which no graph below counts.
		long a = student(grade, "Female", week.day(0, 9, 0));
		long b = student(grade, "Female", week.day(2, 9, 0));
		long c = student(grade, "Male", week.day(6, 23, 0));
		student(grade, "Male", week.from().minusHours(1));
		// Operating systems: 2 Android and 1 Windows, so 66.67 and 33.33 percent of the three
		// counted students.
		jdbc.update("UPDATE student SET operating_system = 'Android' WHERE student_id IN (?, ?)", a, b);
		jdbc.update("UPDATE student SET operating_system = 'Windows' WHERE student_id = ?", c);
		long instructor = instructor(week.day(1, 9, 0), grade);
		jdbc.update("UPDATE instructor SET browser = 'Firefox' WHERE instructor_id = ?", instructor);
		String token = admin();

		// 3 students and 1 instructor make 4 accounts, so 75.00 and 25.00 percent.
		assertThat(graph(token, body("OVERALL", week)).get("en").toString())
				.isEqualTo("{\"Students\":[3,75.00],\"Instructors\":[1,25.00]}");
		JsonNode teachers = graph(token, body("TEACHERS", week)).get("en");
		assertThat(teachers.get(grade.name()).toString()).isEqualTo("[1,100.00]");
		assertThat(teachers.get("Total").toString()).isEqualTo("[1,100.00]");
		// Gender split of the 3 counted students; Other is listed with zeros and Total closes the
		// map.
		assertThat(graph(token, body("STUDENTS_AND_DEMOGRAPHIC_STRANDS", week, "demographicType", "GENDER")).get("en").toString())
				.isEqualTo("{\"Male\":[1,33.33],\"Female\":[2,66.67],\"Other\":[0,0.00],\"Total\":[3,100.00]}");
		assertThat(graph(token, body("STUDENT_PERCENTAGE_BY_OS", week)).toString())
				.isEqualTo("{\"Android\":[2,66.67],\"Windows\":[1,33.33]}");
		// The OS and browser graphs are compared at the top level, without the en key the other
		// graphs are read through.
		assertThat(graph(token, body("INSTRUCTOR_PERCENTAGE_BY_BROWSER", week)).toString()).isEqualTo("{\"Firefox\":[1,100.00]}");
	}

	@Test
	void studentCountsAreAveragedOverTheDaysWeeksMonthsAndYearsOfTheDates() {
		// Fourteen days, with one student on the first day and one late on the last.
		Period twoWeeks = period("2001-01-29", "2001-02-11");
		Grade grade = grade();
		student(grade, "Female", twoWeeks.day(0, 8, 0));
		student(grade, "Female", twoWeeks.day(13, 20, 0));

		JsonNode students = graph(admin(), body("STUDENTS", twoWeeks)).get("en");

		// 2 students over 14 days is 0.14 per day and 1.00 per week; the gender, ethnicity and
		// grade breakdowns each carry the same two students.
		assertThat(students.get("Gender").get("Female").toString()).isEqualTo("[0.14,1.00,1.00,2.00]");
		assertThat(students.get("Gender").get("Male").toString()).isEqualTo("[0.00,0.00,0.00,0.00]");
		assertThat(students.get("Ethnicity").get("Asian").toString()).isEqualTo("[0.14,1.00,1.00,2.00]");
		assertThat(students.get("Grade").get(grade.name()).toString()).isEqualTo("[0.14,1.00,1.00,2.00]");
	}

	@Test
	void loginsCountTheStudentsAndTeachersOfEachPeriodOfTheTimeLine() {
		Grade grade = grade();
		long a = student(grade, "Female", LocalDateTime.now());
		long b = student(grade, "Male", LocalDateTime.now());
		long elsewhere = student(grade(), "Male", LocalDateTime.now());
		// Logins are anchored at 00:30 today; today's three fall within ten minutes of it.
		LocalDateTime today = LocalDate.now().atTime(0, 30);
		// Keys are distinct times, so every login is kept, and insertion order is kept for
		// regrouping them by month below.
		Map<LocalDateTime, Long> logins = new LinkedHashMap<>();
		logins.put(today, a);
		logins.put(today.plusMinutes(5), a);
		logins.put(today.plusMinutes(10), b);
		logins.put(today.minusDays(3), b);
		logins.put(today.minusDays(40), a);
		logins.forEach((time, student) -> login(student, time, 10));
		// A login by a student of another grade, which the gradeIds filter must keep out.
		login(elsewhere, today, 10);
		long instructor = instructor(LocalDateTime.now(), grade);
		activity(1, 0, instructor, today, 5, 0);
		activity(1, 0, instructor, today.plusMinutes(20), 5, 0);
		String token = admin();

		// DAILY gives seven days; today has two logins by a and one by b but counts 2.0, three
		// days ago counts 1.0, and the login 40 days back is outside, so the total is 3.
		Map<String, Double> daily = series(graph(token, body("LOGIN_ATTEMPTS_STUDENTS", "timeLine", "DAILY", "gradeIds", List.of(grade.id()))).get("en"));
		assertThat(daily).hasSize(7);
		assertThat(daily.values().stream().mapToDouble(Double::doubleValue).sum()).isEqualTo(3.0);
		assertThat(daily.get(DAY.format(today))).isEqualTo(2.0);
		assertThat(daily.get(DAY.format(today.minusDays(3)))).isEqualTo(1.0);

		DateTimeFormatter month = DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH);
		Map<String, Set<Long>> studentsByMonth = new LinkedHashMap<>();
		// Expected monthly counts are rebuilt from the same logins as distinct students per "MMM
		// yyyy" label, so the test holds even when 3 or 40 days back falls in another month.
		logins.forEach((time, student) -> studentsByMonth.computeIfAbsent(month.format(time), m -> new LinkedHashSet<>()).add(student));
		Map<String, Double> monthly = series(graph(token, body("LOGIN_ATTEMPTS_STUDENTS", "timeLine", "MONTHLY", "gradeIds", List.of(grade.id()))).get("en"));
		// MONTHLY gives twelve labels, reaching back past the 40-day login.
		assertThat(monthly).hasSize(12);
		studentsByMonth.forEach((label, students) -> assertThat(monthly.get(label)).as(label).isEqualTo((double) students.size()));

		// Teachers' daily logins come as one dataset per grade label.
		JsonNode teachers = graph(token, body("LOGIN_ATTEMPTS_TEACHERS", "timeLine", "DAILY")).get("en");
		JsonNode ofGrade = null;
		for (JsonNode dataset : teachers.get("dataset")) {
			// Keeps the last dataset labeled with this test's grade; if none matches, ofGrade
			// stays null and the assertion below fails.
			ofGrade = dataset.get("label").asText().equals(grade.name()) ? dataset.get("data") : ofGrade;
		}
		// Two activities of one instructor today count once, in the last of the seven days.
		assertThat(ofGrade.toString()).isEqualTo("[0.0,0.0,0.0,0.0,0.0,0.0,1.0]");
	}

	@Test
	void hourlySlotsTakeEveryLoginInTheCallersZone() {
		Grade grade = grade();
		long a = student(grade, "Female", LocalDateTime.now());
		long b = student(grade, "Male", LocalDateTime.now());
		// Logins yesterday at 03:00, 03:45 and 20:15 on the server clock; the caller's zone is
		// five hours ahead.
		LocalDateTime yesterday = LocalDate.now().minusDays(1).atStartOfDay();
		login(a, yesterday.withHour(3).withSecond(30), 10);
		login(b, yesterday.withHour(3).withMinute(45), 10);
		login(a, yesterday.withHour(20).withMinute(15), 10);

		Map<String, Double> slots = series(graph(admin(), body("LOGIN_ATTEMPTS_STUDENTS_HOURLY_SLOT_WISE", "timeLine", "WEEKLY",
				"gradeIds", List.of(grade.id()), "zonedDateTime", "2026-01-01T10:00:00+05:00[Asia/Karachi]")));

		// WEEKLY still returns one entry per hour of the day.
		assertThat(slots).hasSize(24);
		// Shifted by five hours, 03:00 and 03:45 fall in 08:00-09:00 AM and 20:15 in 01:00-02:00
		// AM of the next day.
		assertThat(slots.get("08:00-09:00 AM")).isEqualTo(2.0);
		assertThat(slots.get("01:00-02:00 AM")).isEqualTo(1.0);
		assertThat(slots.values().stream().mapToDouble(Double::doubleValue).sum()).isEqualTo(3.0);
	}

	@Test
	void teachersLoginsByGradeAreAveragedAndTheirSharesAddUpToTheTotal() {
		Period week = week("2001-01-15");
		Grade first = grade();
		Grade second = grade();
		// Instructor a, in the first grade, is active on all 7 days and b, in the second grade, on
		// the first 3.
		long a = instructor(week.day(0, 8, 0), first);
		long b = instructor(week.day(0, 8, 0), second);
		for (int day = 0; day < 7; day++) {
			activity(1, 0, a, week.day(day, 10, 0), 5, 0);
		}
		for (int day = 0; day < 3; day++) {
			activity(1, 0, b, week.day(day, 11, 0), 5, 0);
		}
		String token = admin();

		JsonNode averages = graph(token, body("AVERAGE_LOGIN_ATTEMPTS_TEACHERS", week)).get("en").get("Grade");
		// 7 activities over 7 days average 1.00 per day; 3 over 7 round to 0.43.
		assertThat(averages.get(first.name()).toString()).isEqualTo("[1.00,7.00,7.00,7.00]");
		assertThat(averages.get(second.name()).toString()).isEqualTo("[0.43,3.00,3.00,3.00]");

		// Asked in Spanish, the answer holds both an en and an es map; though gradeIds names only
		// the first grade, both grades are expected.
		JsonNode shares = answer(GRAPH, token, "es", body("PERCENTAGE_BY_GRADES", week, "gradeIds", List.of(first.id())));
		// Shares of the 10 activities: 7 is 70.00 percent and 3 is 30.00.
		assertThat(shares.get("en").get(first.name()).toString()).isEqualTo("[7,70.00]");
		assertThat(shares.get("en").get(second.name()).toString()).isEqualTo("[3,30.00]");
		assertThat(shares.get("en").get("Total").toString()).isEqualTo("[10,100.00]");
		// In the es map the grade is keyed by its name followed by " es".
		assertThat(shares.get("es").get(second.name() + " es").toString()).isEqualTo("[3,30.00]");
		assertThat(shares.get("es").get("Total").toString()).isEqualTo("[10,100.00]");
	}

}
