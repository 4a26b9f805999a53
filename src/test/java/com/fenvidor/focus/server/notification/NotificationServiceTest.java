/*
 * Checks the notification endpoints and service end to end. Each send stores one notification row
 * for the student, raises the new-notification flags of those it reaches, and pushes to their
 * account topics in each one's language. The page endpoints filter and sort rows seeded here with
 * chosen ages, for the instructor whose token asks or for the parent ids given. The viewed and
 * pending endpoints set the per-side flags. Sends run under the admin token from caller(); the
 * instructor pages run under the instructor's own token, since those requests name no instructor.
 */
package com.fenvidor.focus.server.notification;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.account.model.AccountType;
import com.fenvidor.focus.server.auth.model.Message;
import com.fenvidor.focus.server.home.request.GetNotificationsRequest;
import com.fenvidor.focus.server.notification.model.AccountIdAndLanguage;
import com.fenvidor.focus.server.notification.model.NotificationType;
import com.fenvidor.focus.server.notification.request.BadWordInJournalNotification;
import com.fenvidor.focus.server.notification.request.CorporateNotification;
import com.fenvidor.focus.server.notification.request.GetNotificationsPageRequest;
import com.fenvidor.focus.server.notification.request.MoodUpdateNotification;
import com.fenvidor.focus.server.notification.request.ReviewWOWPostNotification;
import com.fenvidor.focus.server.notification.request.SOSAlertNotification;
import com.fenvidor.focus.server.notification.request.SetNotificationViewedRequest;
import com.fenvidor.focus.server.notification.service.NotificationService;
import com.fenvidor.focus.server.parent.request.GetByParentIdRequest;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

class NotificationServiceTest extends NotificationFixtures {

	/**
	 * One hour in milliseconds, used to age seeded rows and to bound date filters.
	 */
	private static final long HOUR = 3_600_000;

	@Autowired
	private NotificationService notificationService;

	private Map<String, Object> onlyRowOf(Person student) {
		// Each student is new to its test, so a second row would mean the send stored twice.
		List<Map<String, Object>> stored = rows("SELECT * FROM notification WHERE student_id = ?", student.id());
		assertThat(stored).hasSize(1);
		return stored.get(0);
	}

	private static String title(JsonNode push) {
		return push.path("notification").path("title").asText();
	}

	private static String body(JsonNode push) {
		return push.path("notification").path("body").asText();
	}

	@Test
	void moodUpdateReachesTheInstructorTheParentAndTheParentsCorporate() {
		String token = caller();
		Person instructor = instructor("es");
		Person corporate = corporate("en");
		Person parent = parent(corporate.id(), "en");
		// The instructor speaks es, so the push title uses the Spanish text; the parent and the
		// corporate (reached through the parent's corporate_id) speak en and get the English body.
		Person student = student(instructor.id(), parent.id(), 7, "en");

		Message answer = post("/api/notification/mood-update", token, MoodUpdateNotification.builder().student_id(student.id())
				.text("feels calm").text_es("se siente tranquilo").build(), Message.class).getBody();

		assertThat(answer.getMessage()).isEqualTo("The notification has been sent.");
		assertThat(onlyRowOf(student)).containsEntry("notification_type", "MOOD_UPDATE").containsEntry("instructor_id", instructor.id())
				.containsEntry("parent_id", parent.id()).containsEntry("text_es", "se siente tranquilo")
				.containsEntry("format_text", student.name());
		assertThat(flag("instructor", instructor.id())).isTrue();
		assertThat(flag("parent", parent.id())).isTrue();
		assertThat(flag("corporate", corporate.id())).isTrue();
		assertThat(title(onlyPushTo(instructor.accountId()))).isEqualTo("se siente tranquilo");
		assertThat(body(onlyPushTo(parent.accountId()))).isEqualTo("feels calm");
		assertThat(body(onlyPushTo(corporate.accountId()))).isEqualTo("feels calm");
	}

	@Test
	void reviewWOWPostReachesTheInstructorButNotAParentWithoutCorporate() {
		String token = caller();
		Person instructor = instructor("en");
		// A parent with corporate 0. The row below stores parent_id 0, and the parent gets neither
		// a flag nor a push, even though the student has that parent.
		Person parent = parent(0, "en");
		Person student = student(instructor.id(), parent.id(), 7, "en");

		post("/api/notification/review-wow-post", token, ReviewWOWPostNotification.builder().student_id(student.id()).text("My poem")
				.build(), Message.class);

		// The text is " posted on WoW: " followed by the request text.
		assertThat(onlyRowOf(student)).containsEntry("notification_type", "WOW_POST_BY_STUDENT").containsEntry("parent_id", 0L)
				.containsEntry("instructor_id", instructor.id()).containsEntry("text", " posted on WoW: My poem")
				.containsEntry("title_es", "Revisar publicación del Muro de las Maravillas.");
		assertThat(flag("instructor", instructor.id())).isTrue();
		JsonNode push = onlyPushTo(instructor.accountId());
		assertThat(title(push)).isEqualTo("Review WoW Post");
		assertThat(body(push)).isEqualTo(" posted on WoW: My poem");
		assertThat(flag("parent", parent.id())).isFalse();
		assertThat(pushesTo(parent.accountId())).isEmpty();
	}

	@Test
	void sosAlertNamesTheGradeAndPushesOnlyToTheInstructor() {
		String token = caller();
		Person instructor = instructor("en");
		Person parent = parent(0, "en");
		// Standard 6 shows as "(Grade 5)" in the alert text. The second student has no instructor.
		Person student = student(instructor.id(), parent.id(), 6, "en");
		Person withoutInstructor = student(0, parent.id(), 6, "en");

		post("/api/notification/sos-alert", token, new SOSAlertNotification(student.id()), Message.class);

		String text = "(Grade 5) has sent an SOS alert. Please reach out to this student as soon as you can.";
		assertThat(onlyRowOf(student)).containsEntry("notification_type", "SOS_ALERT").containsEntry("title", "SOS alert")
				.containsEntry("text", text).containsEntry("parent_id", parent.id()).containsEntry("instructor_id", instructor.id());
		assertThat(flag("instructor", instructor.id())).isTrue();
		assertThat(body(onlyPushTo(instructor.accountId()))).isEqualTo(text);
		// The parent's id is stored on the row, but the push goes only to the instructor.
		assertThat(pushesTo(parent.accountId())).isEmpty();
		// Without an instructor the send still answers 200 and stores instructor_id 0.
		assertThat(post("/api/notification/sos-alert", token, new SOSAlertNotification(withoutInstructor.id()), Message.class)
				.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(onlyRowOf(withoutInstructor)).containsEntry("instructor_id", 0L).containsEntry("parent_id", parent.id());
	}

	@Test
	void badWordInJournalTellsTheInstructorAndACorporateParent() {
		String token = caller();
		Person instructor = instructor("es");
		Person parent = parent(corporate("en").id(), "en");
		Person student = student(instructor.id(), parent.id(), 7, "en");

		post("/api/notification/bad-word-in-journal", token, new BadWordInJournalNotification(student.id(), "darn", "en"), Message.class);

		String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
		assertThat(onlyRowOf(student)).containsEntry("notification_type", "BAD_WORD_IN_JOURNAL")
				.containsEntry("text", "is reported (darn) today (" + today + ").")
				.containsEntry("text_es", "se informa (darn) hoy (" + today + ").").containsEntry("format_text", student.name());
		assertThat(flag("instructor", instructor.id())).isTrue();
		assertThat(flag("parent", parent.id())).isTrue();
		// Each push is in its receiver's language: the instructor (es) gets the Spanish text and
		// the parent (en) the English.
		assertThat(body(onlyPushTo(instructor.accountId()))).isEqualTo("se informa (darn) hoy (" + today + ").");
		assertThat(body(onlyPushTo(parent.accountId()))).isEqualTo("is reported (darn) today (" + today + ").");
	}

	@Test
	void corporateNotificationReachesEachParentInTheirLanguage() {
		caller();
		Person english = parent(0, "en");
		Person spanish = parent(0, "es");
		String text = unique("Meeting ");

		// Called on the service directly. The map is keyed by parent id, and each entry yields one
		// row and one push in that parent's language; the unique text keeps the query to this
		// test's rows.
		notificationService.corporateNotification(new CorporateNotification(Map.of(
				english.id(), new AccountIdAndLanguage(english.accountId(), "en"),
				spanish.id(), new AccountIdAndLanguage(spanish.accountId(), "es")), text, "Reunión"));

		assertThat(rows("SELECT parent_id FROM notification WHERE notification_type = 'CORPORATE_NOTIFICATION' AND text = ?", text))
				.extracting(row -> row.get("parent_id")).containsExactlyInAnyOrder(english.id(), spanish.id());
		assertThat(flag("parent", english.id())).isTrue();
		assertThat(flag("parent", spanish.id())).isTrue();
		assertThat(body(onlyPushTo(english.accountId()))).isEqualTo(text);
		assertThat(body(onlyPushTo(spanish.accountId()))).isEqualTo("Reunión");
	}

	private long notification(long student, long instructor, long parent, NotificationType type, String text, boolean viewed,
			long hoursAgo) {
		// Both viewed flags take the same value, and created_at is hoursAgo hours before now.
		return insert("notification", Map.of("student_id", student, "instructor_id", instructor, "parent_id", parent,
				"notification_type", type.name(), "text", text, "text_es", text, "format_text", "Sam Doe", "viewed_instructor", viewed,
				"viewed_parent", viewed, "created_at", new Timestamp(System.currentTimeMillis() - hoursAgo * HOUR)));
	}

	private String tokenOf(Person person) {
		// Logs in as the person's own account, found by its account id.
		return tokenOf(accountRepository.findById(person.accountId()).orElseThrow());
	}

	private JsonNode page(String path, String token, Object request) {
		return post(path, token, request, JsonNode.class).getBody();
	}

	private static List<Long> ids(JsonNode page) {
		// Collects every notification_id under content, in page order.
		return page.path("content").findValues("notification_id").stream().map(JsonNode::asLong).toList();
	}

	private static GetNotificationsPageRequest.GetNotificationsPageRequestBuilder newest(int pageSize) {
		// Page 0 of the given size, newest first; tests override orderBy or add filters.
		return GetNotificationsPageRequest.builder().pageNo(0).pageSize(pageSize).sortBy("createdAt").orderBy("desc");
	}

	@Test
	void instructorPagesFilterByStudentTypeViewedAndDates() {
		Person instructor = instructor("en");
		String token = tokenOf(instructor);
		long first = student("en").id();
		long second = student("en").id();
		// The instructor's rows are old (72 h), sos (1 h) and badWord (0 h); the "not mine" row
		// belongs to another instructor, so the total is 3.
		long old = notification(first, instructor.id(), 0, NotificationType.MOOD_UPDATE, "old", false, 72);
		long sos = notification(second, instructor.id(), 0, NotificationType.SOS_ALERT, "help", false, 1);
		long badWord = notification(first, instructor.id(), 0, NotificationType.BAD_WORD_IN_JOURNAL, "is reported", true, 0);
		notification(first, instructor("en").id(), 0, NotificationType.MOOD_UPDATE, "not mine", false, 0);
		// One minute ahead, so rows stamped at the current moment fall inside the date filter.
		Date now = new Date(System.currentTimeMillis() + 60_000);
		String path = "/api/notification/get-page-by-instructor-id";

		JsonNode all = page(path, token, newest(2).build());
		assertThat(all.findValue("totalElements").asLong()).isEqualTo(3);
		assertThat(ids(all)).containsExactly(badWord, sos);
		// The message is built from the row's format_text.
		assertThat(all.path("content").get(0).path("message").asText()).isEqualTo("Sam Doe wrote words in the journal that may need your attention.");
		// Trace: student first ascending gives old then badWord.
		assertThat(ids(page(path, token, newest(10).studentIds(List.of(first)).orderBy("asc").build()))).containsExactly(old, badWord);
		// badWord is viewed and of another type, so only sos then old remain.
		assertThat(ids(page(path, token, newest(10).notification_types(List.of("SOS_ALERT", "MOOD_UPDATE")).viewed(false).build())))
				.containsExactly(sos, old);
		// The last 2 hours exclude old, which is 72 hours back.
		assertThat(ids(page(path, token, newest(10).fromDate(new Date(now.getTime() - 2 * HOUR)).toDate(now).build())))
				.containsExactly(badWord, sos);

		// Two of the instructor's rows are unviewed (sos and old); a page of 1 returns sos, and
		// the check below shows this read also marks the returned row as viewed by the instructor.
		JsonNode unseen = page("/api/notification/get-notifications-by-instructor-id", token, GetNotificationsRequest.builder()
				.viewed(false).pageNo(0).pageSize(1).sortBy("createdAt").orderBy("desc").build());
		assertThat(unseen.findValue("totalElements").asLong()).isEqualTo(2);
		assertThat(ids(unseen)).containsExactly(sos);
		assertThat(jdbc.queryForObject("SELECT viewed_instructor FROM notification WHERE notification_id = ?", Boolean.class, sos)).isTrue();
		// A parent's token is refused on the instructor page.
		assertThat(post(path, tokenOf(parent(0, "en")), newest(10).build(), String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
	}

	@Test
	void parentPagesShowTheirParentsRowsAndSpeakOfAChildInSosAlerts() {
		String token = caller();
		long mine = parent(0, "en").id();
		long partner = parent(0, "en").id();
		long first = student("en").id();
		long second = student("en").id();
		String sosText = "(Grade 5) has sent an SOS alert. Please reach out to this student as soon as you can.";
		// The rows for mine and partner are seen (0 h), sos (1 h) and unread (2 h), so newest
		// first gives seen, sos, unread; "not ours" belongs to a third parent.
		long sos = notification(first, 0, mine, NotificationType.SOS_ALERT, sosText, false, 1);
		long seen = notification(second, 0, partner, NotificationType.MOOD_UPDATE, "seen", true, 0);
		long unread = notification(first, 0, mine, NotificationType.MOOD_UPDATE, "unread", false, 2);
		notification(first, 0, parent(0, "en").id(), NotificationType.MOOD_UPDATE, "not ours", false, 0);
		List<Long> parents = List.of(mine, partner);
		String path = "/api/notification/get-page-by-parent-ids";

		JsonNode page = page(path, token, newest(10).parentIds(parents).build());
		assertThat(ids(page)).containsExactly(seen, sos, unread);
		// The answer speaks of "this child" in SOS alerts, while the stored row keeps "this
		// student".
		assertThat(page.path("content").get(1).path("text").asText()).isEqualTo(sosText.replace("this student", "this child"));
		assertThat(ids(page(path, token, newest(10).parentIds(parents).studentIds(List.of(second)).build()))).containsExactly(seen);
		// An empty parent list yields an empty page.
		assertThat(ids(page(path, token, newest(10).parentIds(List.of()).build()))).isEmpty();

		// The unviewed rows are sos (1 h) and unread (2 h), so sos comes first.
		JsonNode unseen = page("/api/notification/get-notifications-by-parent-ids", token, newest(10).parentIds(parents).viewed(false).build());
		assertThat(unseen.findValue("totalElements").asLong()).isEqualTo(2);
		assertThat(unseen.path("content").get(0).path("text").asText()).isEqualTo(sosText.replace("this student", "this child"));
		// Reading marked sos as viewed by the parent and left its stored text unchanged.
		assertThat(rows("SELECT * FROM notification WHERE viewed_parent AND text = ? AND notification_id = ?", sosText, sos)).hasSize(1);
	}

	@Test
	void markingOneSeenSetsOnlyTheGivenSidesFlagAndPendingNotificationsSetTheNewNotificationsFlags() {
		String token = caller();
		Person instructor = instructor("en");
		Person parent = parent(0, "en");
		long id = notification(student("en").id(), instructor.id(), parent.id(), NotificationType.MOOD_UPDATE, "x", false, 0);
		String path = "/api/notification/set-notification-viewed";

		// Only viewed_instructor changes; viewed_parent stays false.
		post(path, token, new SetNotificationViewedRequest(id, AccountType.INSTRUCTOR), Void.class);
		assertThat(rows("SELECT viewed_instructor, viewed_parent FROM notification WHERE notification_id = ?", id))
				.containsExactly(Map.of("viewed_instructor", true, "viewed_parent", false));
		// Marking it as a STUDENT leaves viewed_parent false.
		post(path, token, new SetNotificationViewedRequest(id, AccountType.STUDENT), Void.class);
		assertThat(rows("SELECT viewed_parent FROM notification WHERE notification_id = ?", id)).containsExactly(Map.of("viewed_parent", false));

		notification(student("en").id(), instructor.id(), 0, NotificationType.MOOD_UPDATE, "unread", false, 0);
		// The parent's endpoint takes the parent id, while the instructor's takes no body and uses
		// the token.
		post("/api/notification/update-parent-for-pending-notification", token, new GetByParentIdRequest(parent.id()), Void.class);
		post("/api/notification/update-instructor-for-pending-notification", tokenOf(instructor), null, Void.class);
		// Polls for up to 10 seconds rather than reading once, since both flags must be seen set.
		eventually(() -> flag("parent", parent.id()) && flag("instructor", instructor.id()));
	}

}
