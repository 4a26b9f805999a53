/*
 * Tests ActivityService directly and over HTTP. The cases cover timeline buckets of activity
 * lists, mood insight filters, post mood insights for instructors and parents, students logged in
 * between UTC times, and mood counts before and after. Each test gives its students a fresh
 * ethnicity value and starts every dashboard request with that filter, so rows from other tests
 * stay out of the results. Activity and mood rows are inserted straight into the database with
 * fixed type ids and times relative to now.
 */
package com.fenvidor.focus.server.activity;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.activity.dto.ActivityDTO;
import com.fenvidor.focus.server.activity.entity.Activity;
import com.fenvidor.focus.server.activity.request.GetMoodInsightsPostRequest;
import com.fenvidor.focus.server.activity.service.ActivityService;
import com.fenvidor.focus.server.dashboard.model.TimeLine;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.data.model.EmotionCountAndAverage;
import com.fenvidor.focus.server.data.model.EmotionsByStandards;
import com.fenvidor.focus.server.notification.NotificationFixtures;
import com.fenvidor.focus.server.utils.DateUtils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

class ActivityServiceTest extends NotificationFixtures {

	@Autowired
	private ActivityService activityService;

	/**
	 * Every student of a test has this ethnicity, so that the dashboard requests select them only.
	 */
	private String mark;

	/**
	 * The Authorization value from caller(), refreshed before each test and sent by
	 * moodInsightsPost.
	 */
	private String token;

	@BeforeEach
	void setUp() {
		token = caller();
		// A new mark per test, so students of earlier tests no longer match request().
		mark = unique("Eth");
	}

	private long pupil(long instructorId, long parentId) {
		// The student gets this test's mark right after creation; without it the dashboard
		// requests would not find the student.
		long id = student(instructorId, parentId, 7, "en").id();
		jdbc.update("UPDATE student SET ethnicity = ? WHERE student_id = ?", mark, id);
		return id;
	}

	private static Timestamp at(LocalDateTime time) {
		return Timestamp.valueOf(time);
	}

	private long activity(long type, long studentId, LocalDateTime start, String before, String after) {
		// A mutable HashMap is needed because Map.of rejects null values, and some tests pass null
		// moods. Each activity ends 10 minutes after it starts.
		Map<String, Object> values = new HashMap<>(Map.of("activity_type_id", type, "student_id", studentId, "start_date_time", at(start),
				"end_date_time", at(start.plusMinutes(10))));
		values.put("mood_update_before", before);
		values.put("mood_update_after", after);
		return insert("activity", values);
	}

	private GetDataDashBoardRequest.GetDataDashBoardRequestBuilder request() {
		// Every dashboard request starts from the ethnicity filter, and tests add dates and other
		// filters on top.
		return GetDataDashBoardRequest.builder().ethnicity(List.of(mark));
	}

	private static List<Long> ids(List<Activity> activities) {
		return activities.stream().map(Activity::getActivity_id).toList();
	}

	private static ActivityDTO startingOn(LocalDate day) {
		// 9:00 in the system zone on the given day, lasting 90 seconds. Three such activities give
		// getTotalTimeSpent 270000 ms.
		Date start = Date.from(day.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant());
		return ActivityDTO.builder().start_date_time(start).end_date_time(new Date(start.getTime() + 90_000)).build();
	}

	/**
	 * The number of activities in each bucket, by the bucket's English and Spanish labels.
	 */
	private static Map<String, Integer> counts(LinkedHashMap<String[], List<ActivityDTO>> map) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		// String[] keys compare by identity, so each key is joined into an "english|spanish"
		// string for the asserts. A missing Spanish label shows as "null".
		map.forEach((keys, activities) -> counts.put(keys[0] + "|" + keys[1], activities.size()));
		return counts;
	}

	@Test
	void dailyActivitiesFallInTheBucketsOfTheLastSevenDaysOldestFirst() {
		LocalDate today = LocalDate.now();
		// Two activities today and one two days ago.
		List<ActivityDTO> activities = List.of(startingOn(today), startingOn(today), startingOn(today.minusDays(2)));

		LinkedHashMap<String[], List<ActivityDTO>> map = activityService.getActivityMapByTimeLine(TimeLine.DAILY, activities, "en");

		SimpleDateFormat daily = DateUtils.dailyDateFormat;
		List<String> labels = new ArrayList<>();
		// Expected labels run from six days ago to today, seven in all. An "en" request gives null
		// Spanish labels.
		for (int daysAgo = 6; daysAgo >= 0; daysAgo--) {
			labels.add(daily.format(java.sql.Date.valueOf(today.minusDays(daysAgo))) + "|null");
		}
		assertThat(counts(map).keySet()).containsExactlyElementsOf(labels);
		// The activity from two days ago falls in the fifth bucket, and the two from today fall in
		// the last.
		assertThat(counts(map).values()).containsExactly(0, 0, 0, 0, 1, 0, 2);
		assertThat(activityService.getTotalTimeSpent(activities)).isEqualTo(3 * 90_000L);
	}

	@Test
	void weeksMonthsAndYearsGroupTheirActivitiesUnderEnglishAndSpanishLabels() {
		// previous(MONDAY) is strictly before today, so going back one more week gives a Monday
		// whose whole week is past. That Monday and its Sunday share a bucket, and the Sunday
		// before falls in another.
		LocalDate lastMonday = LocalDate.now().with(TemporalAdjusters.previous(DayOfWeek.MONDAY)).minusWeeks(1);
		List<ActivityDTO> activities = List.of(startingOn(lastMonday), startingOn(lastMonday.plusDays(6)), startingOn(lastMonday.minusDays(1)));
		String sunday = DateUtils.dailyDateFormat.format(java.sql.Date.valueOf(lastMonday.plusDays(6)));
		String sundayEs = DateUtils.dailyDateFormat_es.format(java.sql.Date.valueOf(lastMonday.plusDays(6)));

		Map<String, Integer> weeks = counts(activityService.getActivityMapByTimeLine(TimeLine.WEEKLY, activities, "es"));
		// Four weekly buckets. The one labelled in both languages with that Sunday holds 2, and
		// another holds the remaining 1.
		assertThat(weeks).hasSize(4).containsEntry(sunday + "|" + sundayEs, 2).containsValue(1);

		LocalDate firstOfMonth = LocalDate.now().withDayOfMonth(1);
		// One activity on the first of this month and two on the last day of the previous month.
		List<ActivityDTO> months = List.of(startingOn(firstOfMonth), startingOn(firstOfMonth.minusDays(1)), startingOn(firstOfMonth.minusDays(1)));
		Map<String, Integer> byMonth = counts(activityService.getActivityMapByTimeLine(TimeLine.MONTHLY, months, "es"));
		Date lastMonth = java.sql.Date.valueOf(firstOfMonth.minusDays(1));
		// Twelve monthly buckets: last month's holds 2, and the final bucket holds this month's 1.
		assertThat(byMonth).hasSize(12).containsEntry(DateUtils.monthlyDateFormat.format(lastMonth) + "|" + DateUtils.monthlyDateFormat_es.format(lastMonth), 2);
		assertThat(byMonth.values()).last().isEqualTo(1);

		Map<String, Integer> byYear = counts(activityService.getActivityMapByTimeLine(TimeLine.YEARLY, months, "en"));
		// Five yearly buckets. This year's holds all 3 activities, except in January, when the two
		// from last December fall in the previous year and 1 remains.
		assertThat(byYear).hasSize(5).containsEntry(LocalDate.now().getYear() + "|null", firstOfMonth.getMonthValue() == 1 ? 1 : 3);
	}

	@Test
	void moodInsightsListTheMoodCheckInsOfTheChosenStudentsInTheDatesByTheirEnd() {
		Person instructor = instructor("en");
		long ana = pupil(instructor.id(), 0);
		long ben = pupil(0, 0);
		LocalDateTime now = LocalDateTime.now();
		// Type 2 activities of ana one hour ago and of ben three hours ago fall inside the last
		// day. Ana's three-day-old one falls outside, and her type 4 one is not listed, so only
		// type 2 appears.
		long later = activity(2, ana, now.minusHours(1), "Sad", "Happy");
		long earlier = activity(2, ben, now.minusHours(3), "Calm", "Calm");
		activity(2, ana, now.minusDays(3), "Sad", "Happy");
		activity(4, ana, now.minusHours(2), "Sad", "Happy");
		Date from = at(now.minusDays(1));
		Date to = at(now);

		// Listed in end order, oldest first, so ben's comes before ana's.
		assertThat(ids(activityService.getMoodInsight(request().fromDate(from).toDate(to).build()))).containsExactly(earlier, later);
		assertThat(ids(activityService.getMoodInsight(request().fromDate(from).toDate(to).mood_update_before(List.of("Sad")).build())))
				.containsExactly(later);
		// A birth date ten years and one day ago makes ben 10, so the ages filter [10] keeps only
		// his activity.
		jdbc.update("UPDATE student SET date_of_birth = ? WHERE student_id = ?", java.sql.Date.valueOf(LocalDate.now().minusYears(10).minusDays(1)), ben);
		assertThat(ids(activityService.getMoodInsight(request().fromDate(from).toDate(to).ages(List.of(10)).build()))).containsExactly(earlier);
		// The instructor filter keeps only ana's, since she is the instructor's only student here.
		assertThat(ids(activityService.getMoodInsightByInstructerId(request().fromDate(from).toDate(to).instructor_id(instructor.id()).build())))
				.containsExactly(later);
	}

	@Test
	void postMoodInsightsOfAnInstructorOrParentListTheirStudentsPostViews() {
		Person instructor = instructor("en");
		Person parent = parent(0, "en");
		// ana has both the instructor and the parent, ben only the instructor, and cid only the
		// parent.
		long ana = pupil(instructor.id(), parent.id());
		long ben = pupil(instructor.id(), 0);
		long cid = pupil(0, parent.id());
		LocalDateTime now = LocalDateTime.now();
		long anas = activity(4, ana, now.minusHours(3), "Sad", "Happy");
		long bens = activity(4, ben, now.minusHours(2), "Calm", "Happy");
		long cids = activity(4, cid, now.minusHours(1), "Tired", "Calm");
		// Ana's type 2 activity is not listed by the post insights.
		activity(2, ana, now.minusHours(1), "Sad", "Happy");
		// The class holds only ben, so the classIds filter narrows the instructor's list to his
		// activity.
		long classId = insert("class", Map.of("class_name", unique("Class"), "instructor_id", instructor.id()));
		jdbc.update("INSERT INTO student_class (student_id, class_id) VALUES (?, ?)", ben, classId);

		assertThat(ids(activityService.getMoodInsightPostByInstructerId(request().instructor_id(instructor.id()).build()))).containsExactly(anas, bens);
		assertThat(ids(activityService.getMoodInsightPostByInstructerId(request().instructor_id(instructor.id()).classIds(List.of(classId)).build())))
				.containsExactly(bens);
		// The parent's list holds ana's and cid's in start order. With mood_update_after Calm,
		// only cid's remains.
		assertThat(ids(activityService.getMoodInsightPostByParentId(request().parent_id(parent.id()).build()))).containsExactly(anas, cids);
		assertThat(ids(activityService.getMoodInsightPostByParentId(request().parent_id(parent.id()).mood_update_after(List.of("Calm")).build())))
				.containsExactly(cids);
	}

	@Test
	void theStudentsLoggedInBetweenTwoUtcTimesAreTheSameInAnyZoneAndTheLastActivityIsTheNewest() {
		long ana = pupil(0, 0);
		long ben = pupil(0, 0);
		long cid = pupil(0, 0);
		LocalDateTime now = LocalDateTime.now();
		// Only ana has type 1 activities inside the window from three hours ago to one hour ago.
		// Ben's is outside the window and cid's is type 2.
		activity(1, ana, now.minusHours(2), null, null);
		activity(1, ana, now.minusMinutes(90), null, null);
		activity(1, ben, now.minusHours(5), null, null);
		activity(2, cid, now.minusHours(2), null, null);
		// Both bounds go in as strings made by the UTC formatter; the zone passed below must not
		// change the answer.
		String from = DateUtils.yearMonthDateHoursMinutesSecondsUTC.format(at(now.minusHours(3)));
		String to = DateUtils.yearMonthDateHoursMinutesSecondsUTC.format(at(now.minusHours(1)));

		for (String zone : List.of("UTC", "Asia/Kolkata")) {
			// Ana appears once although she has two activities in the window.
			assertThat(activityService.getLoggedInStudentsByStudentIdsBetweenFromDateAndToDateAndBetweenFromTimeAndToTime(
					List.of(ana, ben, cid), from, to, TimeZone.getTimeZone(zone))).as(zone).hasSize(1).first().asString().isEqualTo("" + ana);
		}
		// Inserted last though it started a day ago. getLstCreatedActivity must return it, so the
		// newest row wins over the latest start time.
		long newest = activity(3, ben, now.minusDays(1), null, null);
		assertThat(activityService.getLstCreatedActivity().getActivity_id()).isEqualTo(newest);
	}

	/**
	 * The answer of /api/activity/get-mood-insights-post-by-student-ids (with the suffix) in the language.
	 */
	private JsonNode moodInsightsPost(String suffix, String language, List<Long> students, Date from, Date to) {
		HttpHeaders headers = new HttpHeaders();
		headers.set(HttpHeaders.AUTHORIZATION, token);
		// Accept-Language picks the language key of the answer.
		headers.set(HttpHeaders.ACCEPT_LANGUAGE, language);
		// The suffix picks the endpoint: "" answers per language, and "-2" answers before and
		// after lists split by band.
		return rest.exchange("/api/activity/get-mood-insights-post-by-student-ids" + suffix, HttpMethod.POST,
				new HttpEntity<>(new GetMoodInsightsPostRequest(students, from, to), headers), JsonNode.class).getBody();
	}

	@Test
	void postMoodInsightsOfStudentsCountTheMoodsChosenBeforeAndAfterInBothForms() {
		long ana = pupil(0, 0);
		long ben = pupil(0, 0);
		LocalDateTime now = LocalDateTime.now();
		// Mood updates are stored first, and activities point to them by id as their before and
		// after moods.
		long sad = insert("mood_update", Map.of("student_id", ana, "standard_id", 7, "mood_id", 5, "text", "Sad", "created_at", at(now.minusHours(2))));
		long happy = insert("mood_update", Map.of("student_id", ana, "standard_id", 7, "mood_id", 1, "text", "Happy", "created_at", at(now.minusHours(1))));
		long calm = insert("mood_update", Map.of("student_id", ben, "standard_id", 7, "mood_id", 2, "text", "Calm", "created_at", at(now.minusHours(2))));
		long happyToo = insert("mood_update", Map.of("student_id", ben, "standard_id", 7, "mood_id", 1, "text", "Happy", "created_at", at(now.minusHours(1))));
		insert("activity", Map.of("activity_type_id", 4, "student_id", ana, "start_date_time", at(now.minusHours(2)),
				"mood_update_id_before", sad, "mood_update_id_after", happy));
		insert("activity", Map.of("activity_type_id", 4, "student_id", ben, "start_date_time", at(now.minusHours(2)),
				"mood_update_id_before", calm, "mood_update_id_after", happyToo));
		// Ben's second activity is three days old, outside the range, so it adds nothing to the
		// counts.
		insert("activity", Map.of("activity_type_id", 4, "student_id", ben, "start_date_time", at(now.minusDays(3)),
				"mood_update_id_before", calm, "mood_update_id_after", happyToo));
		Date from = at(now.minusDays(1));
		Date to = at(now);
		List<Long> both = List.of(ana, ben);

		JsonNode english = moodInsightsPost("", "en", both, from, to);
		assertThat(english.fieldNames()).toIterable().containsExactly("en");
		// Each mood maps to [count, percent of the counted moods]. One Sad and one Calm out of two
		// give 1 and 50.0 each, and moods nobody chose show [0,0].
		assertThat(english.at("/en/before").toString()).isEqualTo("{\"Happy\":[0,0],\"Calm\":[1,50.0],\"Tired\":[0,0],\"Nervous\":[0,0],\"Sad\":[1,50.0],\"Angry\":[0,0]}");
		// Both after moods are Happy: 2 of 2, 100.0.
		assertThat(english.at("/en/after").toString()).startsWith("{\"Happy\":[2,100.0],\"Calm\":[0,0]");
		// The Spanish answer lists the same moods under Spanish names in the same order. Ana alone
		// has one Sad before, which is 100.0.
		assertThat(moodInsightsPost("", "es", List.of(ana), from, to).toString())
				.startsWith("{\"es\":{\"before\":{\"Feliz\":[0,0],\"Tranquilo\":[0,0],\"Cansado\":[0,0],\"Nervioso\":[0,0],\"Triste\":[1,100.0]");
		// With no students every mood is [0,0], with an integer zero as the percent.
		assertThat(moodInsightsPost("", "en", List.of(), from, to).at("/en/after/Happy").toString()).isEqualTo("[0,0]");

		// The band answer is converted into EmotionsByStandards for before and after.
		Map<String, EmotionsByStandards> bands = JSON.convertValue(moodInsightsPost("-2", "en", both, from, to), new TypeReference<>() {
		});
		// Both students' moods are counted in the 6_12 band, which lists moods in the same order
		// as the plain answer.
		assertThat(bands.get("before").get_6_12()).extracting(EmotionCountAndAverage::getEmotion, EmotionCountAndAverage::getCount)
				.startsWith(tuple("Happy", 0L), tuple("Calm", 1L));
		assertThat(bands.get("after").get_6_12().get(0).getCount()).isEqualTo(2);
		assertThat(bands.get("after").get_6_12().get(0).getAverage()).isEqualTo(100.0);
		// The k_2 band counts nothing for these students.
		assertThat(bands.get("after").get_k_2()).allSatisfy(e -> assertThat(e.getCount()).isZero());
	}

}
