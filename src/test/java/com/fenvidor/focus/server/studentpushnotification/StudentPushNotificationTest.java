package com.fenvidor.focus.server.studentpushnotification;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.auth.model.Message;
import com.fenvidor.focus.server.notification.NotificationFixtures;
import com.fenvidor.focus.server.notification.request.SetNotificationViewedRequest;
import com.fenvidor.focus.server.student.request.GetNotificationsRequest;
import com.fenvidor.focus.server.studentpushnotification.request.BadgeReceivedNotification;
import com.fenvidor.focus.server.studentpushnotification.request.BadgeReceivedNotificationRequest;
import com.fenvidor.focus.server.studentpushnotification.request.StreakReceivedNotification;
import com.fenvidor.focus.server.studentpushnotification.request.WOWPostNotification;
import com.fenvidor.focus.server.studentpushnotification.request.WOWPostUnacceptableContentNotification;
import com.fenvidor.focus.server.studentpushnotification.request.WOWPostUnacceptableContentNotifications;
import com.fenvidor.focus.server.studentpushnotification.request.WOWReactionNotification;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class StudentPushNotificationTest extends NotificationFixtures {

	private static final String PATH = "/api/student-push-notification/";

	/**
	 * The student's one stored notification, after checking that its flag is set and that its push
	 * (in the student's language) carries the row's id.
	 */
	private Map<String, Object> storedFlaggedAndPushed(Person student, String type, String pushTitle) {
		List<Map<String, Object>> stored = rows("SELECT * FROM student_push_notification WHERE student_id = ?", student.id());
		assertThat(stored).hasSize(1);
		assertThat(stored.get(0).get("notification_type")).isEqualTo(type);
		assertThat(flag("student", student.id())).isTrue();
		JsonNode push = onlyPushTo(student.accountId());
		assertThat(push.path("notification").path("title").asText()).isEqualTo(pushTitle);
		// The push data carries the stored row's id, and its screen_type equals the notification
		// type.
		assertThat(push.path("data").path("notification_id").asLong()).isEqualTo(stored.get(0).get("student_push_notification_id"));
		assertThat(push.path("data").path("screen_type").asText()).isEqualTo(type);
		return stored.get(0);
	}

	@Test
	void badgeReceivedStoresBothLanguagesButNotForDemoStudentsAndPushesEach() {
		String token = caller();
		Person english = student("en");
		Person spanishDemo = student("es");
		BadgeReceivedNotificationRequest request = new BadgeReceivedNotificationRequest(List.of(
				BadgeReceivedNotification.builder().student_id(english.id()).account_id(english.accountId()).title("Kindness")
						.title_es("Amabilidad").format_text("Ms. Ray").language("en").build(),
				BadgeReceivedNotification.builder().student_id(spanishDemo.id()).account_id(spanishDemo.accountId())
						.title("Courage").title_es("Valor").format_text("Ms. Ray").language("es").demo(true).build()));

		Message answer = post(PATH + "badge-received", token, request, Message.class).getBody();

		assertThat(answer.getMessage()).isEqualTo("The notification has been sent.");
		Map<String, Object> row = storedFlaggedAndPushed(english, "BADGE_RECEIVED", "Badge Received");
		// The server builds both language texts from title and title_es. The giver's name stays
		// apart in format_text.
		assertThat(row).containsEntry("title_es", "Insignia Recibida").containsEntry("message", "gave you a badge: Kindness")
				.containsEntry("message_es", "te dio una insignia: Amabilidad").containsEntry("format_text", "Ms. Ray");
		assertThat(rows("SELECT * FROM student_push_notification WHERE student_id = ?", spanishDemo.id())).isEmpty();
		// The flag is set even though no row was stored.
		assertThat(flag("student", spanishDemo.id())).isTrue();
		JsonNode demoPush = onlyPushTo(spanishDemo.accountId()).path("notification");
		assertThat(demoPush.path("title").asText()).isEqualTo("Insignia Recibida");
		assertThat(demoPush.path("body").asText()).isEqualTo("te dio una insignia: Valor");
	}

	@Test
	void streakReceived() {
		String token = caller();
		Person student = student("es");
		post(PATH + "streak-received", token, StreakReceivedNotification.builder().student_id(student.id())
				.account_id(student.accountId()).title("Five days").title_es("Cinco días").language("es").build(), Message.class);

		Map<String, Object> row = storedFlaggedAndPushed(student, "STREAK_RECEIVED", "Racha de logros");
		assertThat(row).containsEntry("title", "Streak Achieved").containsEntry("message", "You have achieved a new streak: Five days")
				.containsEntry("message_es", "Has conseguido una nueva racha: Cinco días");
	}

	@Test
	void wowReactionNamesTheReactionAndThePost() {
		String token = caller();
		Person student = student("en");
		post(PATH + "wow-reaction", token, WOWReactionNotification.builder().student_id(student.id()).account_id(student.accountId())
				.reaction("STAR").text("My garden").format_text("Ana").language("en").build(), Message.class);

		Map<String, Object> row = storedFlaggedAndPushed(student, "WOW_REACTION", "Received reaction on WoW Post");
		// The reaction name is stored as the entity text in both languages. The post text is kept
		// untranslated.
		assertThat(row).containsEntry("message", "reacted &#x2B50 on your WoW post: My garden")
				.containsEntry("message_es", "reaccionó &#x2B50 en tu publicación del Muro de las Maravillas: My garden")
				.containsEntry("format_text", "Ana");
	}

	@Test
	void wowPostUnacceptableContentTakesTheStoredTexts() {
		String token = caller();
		Person student = student("en");
		// The request carries no texts; all of them come from the server.
		post(PATH + "wow-post-unacceptable-content", token, WOWPostUnacceptableContentNotification.builder().student_id(student.id())
				.account_id(student.accountId()).language("en").build(), Message.class);

		Map<String, Object> row = storedFlaggedAndPushed(student, "WOW_POST_UNACCEPTABLE_CONTENT", "Post not accepted");
		assertThat(row).containsEntry("title_es", "Publicación no aceptada")
				.containsEntry("message", "Your post has words that are not allowed.");
	}

	@Test
	void wowPostUnacceptableContentsReachEachKnownStudentInTheirLanguage() {
		String token = caller();
		Person english = student("en");
		Person spanish = student("es");
		Person demo = student("en");
		jdbc.update("UPDATE student SET demo = TRUE WHERE student_id = ?", demo.id());

		post(PATH + "wow-post-unacceptable-contents", token,
				new WOWPostUnacceptableContentNotifications(Set.of(english.id(), spanish.id(), demo.id(), -5L)), Message.class);

		Map<String, Object> row = storedFlaggedAndPushed(english, "WOW_POST_UNACCEPTABLE_CONTENT", "Posts not accepted");
		assertThat(row).containsEntry("message", "Some of your posts have words that are not allowed.");
		storedFlaggedAndPushed(spanish, "WOW_POST_UNACCEPTABLE_CONTENT", "Publicaciones no aceptadas");
		assertThat(rows("SELECT * FROM student_push_notification WHERE student_id = ?", demo.id())).isEmpty();
		// The demo student is pushed in English and nothing is stored.
		assertThat(onlyPushTo(demo.accountId()).path("notification").path("body").asText())
				.isEqualTo("Some of your posts have words that are not allowed.");
	}

	@Test
	void aWowPostNoticeIsSentOnceAndTheStudentHasSomethingNewUntilItIsViewed() {
		String token = caller();
		Person student = student("es");
		WOWPostNotification request = new WOWPostNotification(student.id(), student.accountId(), "es");

		post(PATH + "wow-post-notification", token, request, Message.class);
		// The second identical notice adds no row and no push; the helper checks for exactly one
		// of each.
		post(PATH + "wow-post-notification", token, request, Message.class);

		Map<String, Object> row = storedFlaggedAndPushed(student, "WOW_POST", "Novedad en el Muro de las Maravillas");
		assertThat(row).containsEntry("title", "New on the WoW").containsEntry("message", "A new post is waiting for you on the wall.");
		Map<String, Long> body = Map.of("student_id", student.id());
		// A student with no notifications has nothing new.
		assertThat(post(PATH + "is-there-new-notification-available", token, Map.of("student_id", student("en").id()), Boolean.class).getBody()).isFalse();
		assertThat(post(PATH + "is-there-new-notification-available", token, body, Boolean.class).getBody()).isTrue();
		// The answer follows the unviewed rows, not the student flag, which this update leaves
		// set.
		jdbc.update("UPDATE student_push_notification SET viewed = TRUE WHERE student_id = ?", student.id());
		assertThat(post(PATH + "is-there-new-notification-available", token, body, Boolean.class).getBody()).isFalse();
	}

	private long storedNotification(Person student, boolean viewed, long secondsAgo) {
		// created_at follows the test JVM's clock, secondsAgo before now. Each title is unique.
		return insert("student_push_notification", Map.of("student_id", student.id(), "title", unique("N"), "viewed", viewed,
				"created_at", new Timestamp(System.currentTimeMillis() - secondsAgo * 1000)));
	}

	@Test
	void setNotificationViewed() {
		String token = caller();
		Person student = student("en");
		long id = storedNotification(student, false, 0);

		post(PATH + "set-notification-viewed", token, SetNotificationViewedRequest.builder().notification_id(id).build(), Void.class);

		assertThat(jdbc.queryForObject("SELECT viewed FROM student_push_notification WHERE student_push_notification_id = ?",
				Boolean.class, id)).isTrue();
	}

	private JsonNode page(String token, Person student, Boolean viewed, int pageNo, int pageSize) {
		return post(PATH + "get-by-student-id", token, new GetNotificationsRequest(student.id(), viewed, pageNo, pageSize, "createdAt"),
				JsonNode.class).getBody();
	}

	private static List<Long> ids(JsonNode page) {
		return page.path("content").findValues("student_push_notification_id").stream().map(JsonNode::asLong).toList();
	}

	@Test
	void getByStudentIdPagesTheStudentsNotificationsFromTheAccessCodeOnFilteredByViewed() {
		String token = caller();
		Person student = student("en");
		// The 300-second-old row is never listed, so the student's access code must be newer than
		// it.
		storedNotification(student, false, 300);
		long seen = storedNotification(student, true, 30);
		long older = storedNotification(student, false, 20);
		long newer = storedNotification(student, false, 10);
		storedNotification(student("en"), false, 10);

		assertThat(ids(page(token, student, true, 0, 10))).containsExactly(seen);
		// Page 1 of size 1 over the two unviewed rows, newest first, gives the older one.
		JsonNode unseen = page(token, student, false, 1, 1);
		assertThat(unseen.path("totalElements").asLong()).isEqualTo(2);
		assertThat(ids(unseen)).containsExactly(older);
		// Listing marks rows viewed asynchronously, so the test waits for the row to change.
		eventually(() -> jdbc.queryForObject("SELECT viewed FROM student_push_notification WHERE student_push_notification_id = ?",
				Boolean.class, older));
		// With no filter every row is listed newest first, including ones just marked viewed.
		assertThat(ids(page(token, student, null, 0, 10))).containsExactly(newer, older, seen);
	}

	@Test
	void aListedPageShowsItsUnseenNotificationsViewed() {
		String token = caller();
		Person student = student("en");
		// 30 unviewed rows, created 0 to 29 seconds ago.
		for (int i = 0; i < 30; i++) {
			storedNotification(student, false, i);
		}
		// Each round resets the rows to unviewed. The listing must still report all 30 as viewed,
		// and the stored rows must follow before the next round.
		for (int round = 0; round < 10; round++) {
			jdbc.update("UPDATE student_push_notification SET viewed = FALSE WHERE student_id = ?", student.id());
			assertThat(page(token, student, null, 0, 30).path("content").findValues("viewed")).hasSize(30).allMatch(JsonNode::asBoolean);
			eventually(() -> rows("SELECT * FROM student_push_notification WHERE NOT viewed AND student_id = ?", student.id()).isEmpty());
		}
	}

	@Test
	void readingTheLastUnseenNotificationsClearsTheStudentsFlag() {
		String token = caller();
		Person student = student("en");
		long first = storedNotification(student, false, 0);
		long second = storedNotification(student, false, 0);
		jdbc.update("UPDATE student SET new_notificaitons = TRUE WHERE student_id = ?", student.id());

		// Marking one of the two leaves one unviewed, so the flag stays set until the second
		// listing.
		page(token, student, false, 0, 1);
		eventually(() -> rows("SELECT * FROM student_push_notification WHERE viewed AND student_id = ?", student.id()).size() == 1);
		assertThat(flag("student", student.id())).isTrue();

		page(token, student, false, 0, 1);
		eventually(() -> !flag("student", student.id()));
		assertThat(rows("SELECT * FROM student_push_notification WHERE NOT viewed AND student_push_notification_id IN (?, ?)",
				first, second)).isEmpty();
	}

}
