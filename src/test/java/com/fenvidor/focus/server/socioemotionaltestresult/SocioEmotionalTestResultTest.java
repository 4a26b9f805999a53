/*
 * Checks how socio-emotional test results are selected for a set of students, either by a TimeLine
 * window or by an explicit date range, and how a week of them is grouped into one key per day.
 * Results are inserted straight into the table with chosen ages in days, and their ids are
 * compared with the service's answers, so each assertion shows which ages a window keeps.
 */
package com.fenvidor.focus.server.socioemotionaltestresult;

import static org.assertj.core.api.Assertions.assertThat;

import com.fenvidor.focus.server.dashboard.model.TimeLine;
import com.fenvidor.focus.server.moodupdate.MoodFixtures;
import com.fenvidor.focus.server.socioemotionaltestresult.entity.SocioEmotionalTestResult;
import com.fenvidor.focus.server.socioemotionaltestresult.service.SocioEmotionalTestResultService;
import com.fenvidor.focus.server.utils.DateUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SocioEmotionalTestResultTest extends MoodFixtures {

	@Autowired
	private SocioEmotionalTestResultService service;

	/**
	 * Inserts one result with a fixed score of 3.5, dated the given number of days back, and
	 * returns the id that insert hands back for comparison with the service's rows.
	 */
	private long result(long student_id, int daysAgo) {
		return insert("INSERT INTO socio_emotional_test_result (student_id, score, created_at) VALUES (?,?,?)", student_id, 3.5, daysAgo(daysAgo));
	}

	private static List<Long> ids(List<SocioEmotionalTestResult> results) {
		List<Long> ids = new ArrayList<>();
		results.forEach(r -> ids.add(r.getSocio_emotional_test_result_id()));
		return ids;
	}

	@Test
	void resultsOfTheStudentsByTimeLineOrDatesAndTheirMapByTimeLine() {
		long a = newStudent(4);
		long b = newStudent(9);
		long today = result(a, 0);
		long threeDaysAgo = result(a, 3);
		long tenDaysAgo = result(b, 10);
		long longAgo = result(b, 400);
		// This third student's result from today is left out of the student list, so it must come
		// back from none of the queries below.
		result(newStudent(4), 0);
		List<Long> students = List.of(a, b);

		// DAILY keeps only the past week, so the results 0 and 3 days old come back and the 10-
		// and 400-day ones do not; MONTHLY adds the 10-day one and YEARLY adds the 400-day one
		// too.
		List<SocioEmotionalTestResult> lastWeek = service.getSocioEmotionalTestResultByStudentIds(students, TimeLine.DAILY);
		assertThat(ids(lastWeek)).containsExactlyInAnyOrder(today, threeDaysAgo);
		assertThat(ids(service.getSocioEmotionalTestResultByStudentIds(students, TimeLine.MONTHLY))).containsExactlyInAnyOrder(today, threeDaysAgo, tenDaysAgo);
		assertThat(ids(service.getSocioEmotionalTestResultByStudentIds(students, TimeLine.YEARLY)))
				.containsExactlyInAnyOrder(today, threeDaysAgo, tenDaysAgo, longAgo);
		// An empty id list gives an empty list rather than an error.
		assertThat(service.getSocioEmotionalTestResultByStudentIds(List.of(), TimeLine.YEARLY)).isEmpty();
		// The range from 11 to 2 days back keeps only the 3- and 10-day results, since today's
		// falls after its end and the 400-day one before its start.
		assertThat(ids(service.getSocioEmotionalTestResultByStudentIds(new LinkedHashSet<>(students), daysAgo(11), daysAgo(2))))
				.containsExactlyInAnyOrder(threeDaysAgo, tenDaysAgo);

		// The daily map has one key per day of the week, oldest first, so index 6 is today and
		// index i is 6 - i days back. Each key pairs the default-format date with the Spanish one
		// asked for by "es".
		LinkedHashMap<String[], List<SocioEmotionalTestResult>> byDay = service.getSocioEmotionalTestResultMapByTimeLine(TimeLine.DAILY, lastWeek, "es");
		List<String[]> days = new ArrayList<>(byDay.keySet());
		assertThat(days).hasSize(7);
		assertThat(days.get(6)).containsExactly(DateUtils.dailyDateFormat.format(now()), DateUtils.dailyDateFormat_es.format(now()));
		assertThat(ids(byDay.get(days.get(6)))).containsExactly(today);
		assertThat(days.get(3)[0]).isEqualTo(DateUtils.dailyDateFormat.format(daysAgo(3)));
		assertThat(ids(byDay.get(days.get(3)))).containsExactly(threeDaysAgo);
		// A day without results still gets its key, mapped to an empty list; index 0 is six days
		// back.
		assertThat(byDay.get(days.get(0))).isEmpty();
	}

}
