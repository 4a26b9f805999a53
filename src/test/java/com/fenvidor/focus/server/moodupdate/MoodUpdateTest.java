/*
 * Drives the mood-update endpoints over HTTP with an admin token and checks both the JSON answers
 * and the rows they leave in the database. The create tests check the returned update and streak,
 * the notification rows and new-notification flags raised for the student's instructor and parent,
 * the Sad-three-times notice, and the 404 refusals. The read tests check ordering, paging and
 * filtering by student. Each test makes its own students, so rows left by other tests are told
 * apart by student id. The same lookup is also called through the Feign client after actAsAdmin.
 */
package com.fenvidor.focus.server.moodupdate;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.client.MoodUpdateClient;
import com.fenvidor.focus.server.moodupdate.request.GetSelfAwarenessByIdRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class MoodUpdateTest extends MoodFixtures {

	@Autowired
	private MoodUpdateClient moodUpdateClient;

	/**
	 * The request body for create. score is always sent as 99, but the create test expects 1.0
	 * back for Sad, so the stored score does not come from this field. text_es is simply the text
	 * with " es" appended.
	 */
	private static Map<String, Object> body(long student_id, long mood_id, String text, long sub_mood_id, String sub_mood_text) {
		return Map.of("student_id", student_id, "mood_id", mood_id, "text", text, "text_es", text + " es", "score", 99,
				"level_of_focus", 8, "sub_mood_id", sub_mood_id, "sub_mood_text", sub_mood_text);
	}

	/**
	 * Creates an update with sub mood 0 and empty sub mood text and returns the whole answer,
	 * which holds both moodUpdate and streak.
	 */
	private JsonNode create(String token, long student_id, long mood_id, String text) {
		return post("/api/mood-update/create", token, body(student_id, mood_id, text, 0, ""), JsonNode.class).getBody();
	}

	private List<Map<String, Object>> notificationsOf(long student_id) {
		return jdbc.queryForList("SELECT * FROM notification WHERE student_id = ? ORDER BY notification_id", student_id);
	}

	/**
	 * Keeps the array's order, so containsExactly on the result checks the order the server
	 * returned.
	 */
	private static List<Long> ids(JsonNode updates) {
		List<Long> ids = new ArrayList<>();
		updates.forEach(u -> ids.add(u.get("mood_update_id").asLong()));
		return ids;
	}

	@Test
	void createAnswersTheUpdateAndStreakAndNotifiesTheInstructorAndParent() {
		long instructor_id = newInstructor();
		long parent_id = newParentOfCorporate();
		long student_id = newStudent(8, instructor_id, parent_id);
		String token = tokenOf(newAccount("admin"));

		// Mood 5 Sad with sub mood 13 Lonely for a grade 8 student; the answer's standard_id of 8
		// is taken from the student, since the body carries none.
		JsonNode answer = post("/api/mood-update/create", token, body(student_id, 5, "Sad", 13, "Lonely"), JsonNode.class).getBody();
		JsonNode update = answer.get("moodUpdate");
		assertThat(update.get("mood_update_id").asLong()).isPositive();
		assertThat(update.get("score").asDouble()).isEqualTo(1.0);
		assertThat(update.get("standard_id").asLong()).isEqualTo(8);
		assertThat(update.get("pv_state").asText()).isEqualTo("HIGH");
		// A Sad update leaves the streak at 0; the Happy create at the end of this test then makes
		// it 1.
		assertThat(answer.get("streak").get("count").asLong()).isZero();

		// The notification texts embed today's date in yyyy.MM.dd form, so the expected strings
		// are built the same way.
		String today = new SimpleDateFormat("yyyy.MM.dd").format(now());
		assertThat(notificationsOf(student_id)).singleElement().satisfies(n -> {
			assertThat(n.get("text")).isEqualTo("is sad today (" + today + ").");
			assertThat(n.get("text_es")).isEqualTo("está triste hoy (" + today + ").");
			assertThat(n.get("notification_type")).isEqualTo("MOOD_UPDATE");
			assertThat(n.get("format_text")).isEqualTo("Ana Ruiz");
			assertThat(n.get("instructor_id")).isEqualTo(instructor_id);
			assertThat(n.get("parent_id")).isEqualTo(parent_id);
		});
		assertThat(jdbc.queryForObject("SELECT new_notificaitons FROM instructor WHERE instructor_id = ?", Boolean.class, instructor_id)).isTrue();
		assertThat(jdbc.queryForObject("SELECT new_notificaitons FROM parent WHERE parent_id = ?", Boolean.class, parent_id)).isTrue();

		// One Happy update after the Sad one gives a streak count of 1.
		assertThat(create(token, student_id, 1, "Happy").get("streak").get("count").asLong()).isEqualTo(1);
	}

	@Test
	void sadThreeTimesCountsTheLastThreeDaysOnly() {
		// The last argument of moodUpdate ages the update, with higher values older: here one Sad
		// update is 5 days old and one is 1 day old.
		long student_id = newStudent(8, newInstructor(), 0);
		moodUpdate(student_id, 8, 5, "Sad", 0, null, 5);
		moodUpdate(student_id, 8, 5, "Sad", 0, null, 1);
		String token = tokenOf(newAccount("admin"));

		// After this create, only two Sad updates fall within the last three days (1 day ago and
		// now), so only the ordinary "is sad today" notification is stored.
		create(token, student_id, 5, "Sad");
		assertThat(notificationsOf(student_id)).hasSize(1);

		// Now there are three Sad updates in the window (1 day ago, now, now), so this create
		// stores two notifications: its own "is sad today" and the three-in-a-row notice. That
		// gives 3 rows in all, with the notice last.
		create(token, student_id, 5, "Sad");
		String today = new SimpleDateFormat("yyyy.MM.dd").format(now());
		List<Map<String, Object>> notifications = notificationsOf(student_id);
		assertThat(notifications).hasSize(3);
		assertThat(notifications.get(2).get("text")).isEqualTo("has selected sad three times in a row. (" + today + ").");
		assertThat(notifications.get(2).get("text_es")).isEqualTo("ha seleccionado triste tres veces seguidas. (" + today + ").");
	}

	@Test
	void streakCountsHappyUpdatesInARowAndKeepsTheBest() {
		long student_id = newStudent(2);
		String token = tokenOf(newAccount("admin"));
		// Trace: Happy then Happy gives 2, Calm resets it to 0, and a later Happy starts again at
		// 1 while best keeps the earlier 2.
		create(token, student_id, 1, "Happy");
		assertThat(create(token, student_id, 1, "Happy").get("streak").get("count").asLong()).isEqualTo(2);
		assertThat(create(token, student_id, 2, "Calm").get("streak").get("count").asLong()).isZero();
		JsonNode streak = create(token, student_id, 1, "Happy").get("streak");
		assertThat(streak.get("count").asLong()).isEqualTo(1);
		assertThat(streak.get("best").asLong()).isEqualTo(2);
	}

	@Test
	void createRefusesAnUnknownMoodOrStudentAndStoresNothing() {
		long student_id = newStudent(2);
		String token = tokenOf(newAccount("admin"));
		ResponseEntity<JsonNode> noMood = post("/api/mood-update/create", token, body(student_id, 999, "Sad", 0, ""), JsonNode.class);
		assertThat(noMood.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		assertThat(noMood.getBody().get("message").asText()).isEqualTo("No such mood.");
		ResponseEntity<JsonNode> noStudent = post("/api/mood-update/create", token, body(-1, 5, "Sad", 0, ""), JsonNode.class);
		assertThat(noStudent.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		assertThat(noStudent.getBody().get("message").asText()).isEqualTo("No such student.");
		// A count of zero for both the real student and id -1 shows that neither refused create
		// stored a row.
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM mood_update WHERE student_id IN (?, -1)", Long.class, student_id)).isZero();
	}

	@Test
	void getByIdOrNotFoundAndGetByIds() {
		long student_id = newStudent(2);
		long older = moodUpdate(student_id, 2, 1, "Happy", 1, "Excited", 2);
		long newer = moodUpdate(student_id, 2, 5, "Sad", 13, "Lonely", 1);
		String token = tokenOf(newAccount("admin"));

		// The body field self_awareness_id carries a mood update id.
		JsonNode found = post("/api/mood-update/get-by-id", token, Map.of("self_awareness_id", older), JsonNode.class).getBody();
		assertThat(found.get("student_id").asLong()).isEqualTo(student_id);
		assertThat(found.get("sub_mood_text").asText()).isEqualTo("Excited");
		ResponseEntity<JsonNode> missing = post("/api/mood-update/get-by-id", token, Map.of("self_awareness_id", -1), JsonNode.class);
		assertThat(missing.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		assertThat(missing.getBody().get("message").asText()).isEqualTo("No such mood update.");

		// The unknown id -1 is dropped, and the two found updates come back newest first: newer (1
		// day ago) before older (2 days ago).
		JsonNode both = post("/api/mood-update/get-by-ids", token, Map.of("self_awareness_ids", List.of(older, newer, -1L)), JsonNode.class).getBody();
		assertThat(ids(both)).containsExactly(newer, older);

		actAsAdmin();
		assertThat(moodUpdateClient.getById(GetSelfAwarenessByIdRequest.builder().self_awareness_id(newer).build()).getText()).isEqualTo("Sad");
		// The client maps a missing update to null rather than throwing.
		assertThat(moodUpdateClient.getById(GetSelfAwarenessByIdRequest.builder().self_awareness_id(-1).build())).isNull();
	}

	@Test
	void lastThreeMoodsAreTheStudentsNewest() {
		long student_id = newStudent(2);
		long other = newStudent(2);
		// Four updates aged 3, 2, 1 and 0 days, plus one of another student. Only the three newest
		// of this student are expected, newest first.
		moodUpdate(student_id, 2, 1, "Happy", 0, null, 3);
		long second = moodUpdate(student_id, 2, 2, "Calm", 0, null, 2);
		long third = moodUpdate(student_id, 2, 3, "Tired", 0, null, 1);
		long fourth = moodUpdate(student_id, 2, 5, "Sad", 0, null, 0);
		moodUpdate(other, 2, 1, "Happy", 0, null, 0);

		JsonNode last = post("/api/mood-update/get-last-three-moods-by-student-id", tokenOf(newAccount("admin")),
				Map.of("student_id", student_id), JsonNode.class).getBody();
		assertThat(ids(last)).containsExactly(fourth, third, second);
	}

	@Test
	void getByStudentIdPagesTheStudentsUpdatesWithTheirImages() {
		long student_id = newStudent(2);
		long other = newStudent(2);
		List<Long> oldestFirst = new ArrayList<>();
		// The loop runs day 4 down to 0, so index 0 is the oldest and index 4 is today's.
		for (int day = 4; day >= 0; day--) {
			oldestFirst.add(moodUpdate(student_id, 2, 1, "Happy", 0, null, day));
		}
		moodUpdate(other, 2, 1, "Happy", 0, null, 0);
		String token = tokenOf(newAccount("admin"));

		JsonNode first = post("/api/mood-update/get-by-student-id", token,
				Map.of("student_id", student_id, "pageNo", 0, "pageSize", 2, "sortBy", "created_at", "orderBy", "desc"), JsonNode.class).getBody();
		// Five updates in pages of 2 make 3 pages (2 + 2 + 1).
		assertThat(first.get("totalElements").asLong()).isEqualTo(5);
		assertThat(first.get("totalPages").asLong()).isEqualTo(3);
		assertThat(ids(first.get("content"))).containsExactly(oldestFirst.get(4), oldestFirst.get(3));
		JsonNode newest = first.get("content").get(0);
		// Each entry carries three image paths for its mood, here Happy.
		assertThat(newest.get("image_elementary").asText()).isEqualTo("/images/images_elementary/happy.png");
		assertThat(newest.get("image_others").asText()).isEqualTo("/images/images_others/happy.png");
		assertThat(newest.get("animated_image").asText()).isEqualTo("/images/mood_gifs/happy.gif");

		JsonNode last = post("/api/mood-update/get-by-student-id", token,
				Map.of("student_id", student_id, "pageNo", 2, "pageSize", 2, "sortBy", "created_at", "orderBy", "desc"), JsonNode.class).getBody();
		// Page 2 descending holds only the fifth and oldest update.
		assertThat(ids(last.get("content"))).containsExactly(oldestFirst.get(0));
		JsonNode ascending = post("/api/mood-update/get-by-student-id", token,
				Map.of("student_id", student_id, "pageNo", 0, "pageSize", 2, "sortBy", "created_at", "orderBy", "asc"), JsonNode.class).getBody();
		assertThat(ids(ascending.get("content"))).containsExactly(oldestFirst.get(0), oldestFirst.get(1));
		// With only student_id sent, all five come back newest first, so the defaults sort by
		// creation time descending with a page large enough for five.
		JsonNode byDefault = post("/api/mood-update/get-by-student-id", token, Map.of("student_id", student_id), JsonNode.class).getBody();
		assertThat(ids(byDefault.get("content"))).containsExactly(oldestFirst.get(4), oldestFirst.get(3), oldestFirst.get(2), oldestFirst.get(1),
				oldestFirst.get(0));
	}

}
