/*
 * Sends push notifications through the HTTP endpoints as a caller and checks three outcomes: the
 * rows in student_push_notification, the pushes read back per account, and the per-student value
 * that flag() reads. The notification helper fills both English and Spanish title and message, so
 * each check can tell which language a student received. Recipients are picked by class,
 * instructor, listed ids or by naming none, which reaches every student, and saveToDB decides
 * whether rows are written. Error answers are 404 with a message chosen by the Accept-Language
 * header.
 */
package com.fenvidor.focus.server.fcm;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.fcm.dto.PushNotificationDTO;
import com.fenvidor.focus.server.fcm.request.SendFirebasePushNotificationRequest;
import com.fenvidor.focus.server.fcm.request.SendPushNotificationRequest;
import com.fenvidor.focus.server.notification.NotificationFixtures;
import com.fenvidor.focus.server.notification.model.NotificationType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class PushNotificationControllerTest extends NotificationFixtures {

	/**
	 * The Spanish fields and the message derive from the title, so each is as unique as the title
	 * passed in.
	 */
	private static PushNotificationDTO notification(NotificationType type, String title) {
		return PushNotificationDTO.builder().screen_type(type).title(title).title_es(title + " (es)").message("Body of " + title)
				.message_es("Cuerpo de " + title).build();
	}

	/**
	 * Posts a student notification with the caller's token; the language header picks the language
	 * of an error message.
	 */
	private ResponseEntity<JsonNode> send(String token, SendPushNotificationRequest request, String language) {
		HttpHeaders headers = new HttpHeaders();
		headers.set(HttpHeaders.AUTHORIZATION, token);
		headers.set(HttpHeaders.ACCEPT_LANGUAGE, language);
		return rest.exchange("/api/fcm/student/send/notification", HttpMethod.POST, new HttpEntity<>(request, headers), JsonNode.class);
	}

	/**
	 * Every row stored for one student; rows sent to all students carry student_id 0 and are not
	 * among them.
	 */
	private List<Map<String, Object>> stored(Person student) {
		return rows("SELECT * FROM student_push_notification WHERE student_id = ?", student.id());
	}

	@Test
	void sendFirebaseNotificationPutsEachOnItsAccountsTopicInItsLanguage() {
		String token = caller();
		long english = newAccount("student").getAccount_id();
		long spanish = newAccount("student").getAccount_id();
		PushNotificationDTO first = notification(NotificationType.NOTIFICATION, unique("Hello"));
		// Each DTO names its own account and language, so one request reaches two accounts in two
		// languages.
		first.setAccount_id(english);
		first.setLanguage("en");
		PushNotificationDTO second = notification(NotificationType.NOTIFICATION, unique("Hola"));
		second.setAccount_id(spanish);
		second.setLanguage("es");

		JsonNode answer = post("/api/fcm/send/firebase/notification", token,
				new SendFirebasePushNotificationRequest(List.of(first, second)), JsonNode.class).getBody();

		assertThat(answer.path("message").asText()).isEqualTo("The notification has been sent.");
		// The English account gets the English title; the Spanish one gets title_es and message_es
		// in its notification part, while its data part keeps the English title.
		assertThat(onlyPushTo(english).path("notification").path("title").asText()).isEqualTo(first.getTitle());
		JsonNode push = onlyPushTo(spanish);
		assertThat(push.path("notification").path("title").asText()).isEqualTo(second.getTitle_es());
		assertThat(push.path("notification").path("body").asText()).isEqualTo(second.getMessage_es());
		assertThat(push.path("data").path("title").asText()).isEqualTo(second.getTitle());
	}

	@Test
	void anEmptyPushListIsNotFoundWithItsMessage() {
		// An empty list is answered with 404 and a message rather than a success.
		ResponseEntity<JsonNode> answer = post("/api/fcm/send/firebase/notification", caller(),
				new SendFirebasePushNotificationRequest(List.of()), JsonNode.class);

		assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		assertThat(answer.getBody().path("message").asText()).isEqualTo("Push Notification List Not Found!");
	}

	@Test
	void studentNotificationToAClassStoresAndSendsForItsStudentsOnly() throws Exception {
		String token = caller();
		Person instructor = instructor("en");
		Person english = student(instructor.id(), 0, 7, "en");
		Person spanish = student(instructor.id(), 0, 7, "es");
		Person outside = student(instructor.id(), 0, 7, "en");
		// The class holds english and spanish only; outside shares their instructor but must get
		// nothing.
		long classId = classOf(instructor.id(), english, spanish);
		PushNotificationDTO notification = notification(NotificationType.NOTIFICATION, unique("Class news"));
		// Listening starts before the send so the real-time message is not missed; poll waits up
		// to five seconds for it.
		BlockingQueue<String> realTime = listen(spanish.id());

		send(token, SendPushNotificationRequest.builder().class_id(classId).push_notification(notification).saveToDB(true).build(), "en");

		// The real-time message to the Spanish student carries the English title and message.
		assertThat(JSON.readTree(realTime.poll(5, TimeUnit.SECONDS)))
				.isEqualTo(JSON.valueToTree(Map.of("title", notification.getTitle(), "message", notification.getMessage())));

		// Each class member gets its own row and has the flag set.
		for (Person student : List.of(english, spanish)) {
			assertThat(stored(student)).singleElement().satisfies(row -> assertThat(row)
					.containsEntry("title", notification.getTitle()).containsEntry("message_es", notification.getMessage_es()));
			assertThat(flag("student", student.id())).isTrue();
		}
		assertThat(onlyPushTo(spanish.accountId()).path("notification").path("title").asText()).isEqualTo(notification.getTitle_es());
		// The push data carries the id of the row stored for that student.
		assertThat(onlyPushTo(english.accountId()).path("data").path("notification_id").asLong())
				.isEqualTo(stored(english).get(0).get("student_push_notification_id"));
		assertThat(stored(outside)).isEmpty();
		assertThat(pushesTo(outside.accountId())).isEmpty();
		// A class send writes no student_id 0 row, which would reach every student.
		assertThat(rows("SELECT * FROM student_push_notification WHERE student_id = 0 AND title = ?", notification.getTitle())).isEmpty();
	}

	@Test
	void studentNotificationToAnInstructorsStudents() {
		String token = caller();
		Person instructor = instructor("en");
		Person mine = student(instructor.id(), 0, 7, "en");
		Person other = student(instructor("en").id(), 0, 7, "en");
		PushNotificationDTO notification = notification(NotificationType.NOTIFICATION, unique("Trip"));

		// instructor_id picks that instructor's students; other belongs to a second instructor and
		// gets nothing.
		send(token, SendPushNotificationRequest.builder().instructor_id(instructor.id()).push_notification(notification).saveToDB(true)
				.build(), "en");

		assertThat(stored(mine)).hasSize(1);
		assertThat(onlyPushTo(mine.accountId()).path("notification").path("body").asText()).isEqualTo(notification.getMessage());
		assertThat(stored(other)).isEmpty();
		assertThat(pushesTo(other.accountId())).isEmpty();
	}

	@Test
	void studentNotificationToListedStudentsWithoutSavingOnlyPushes() {
		String token = caller();
		Person first = student("en");
		Person second = student("en");
		PushNotificationDTO notification = notification(NotificationType.NOTIFICATION, unique("Reminder"));

		// Without saveToDB the listed students get pushes only: no row and no flag.
		send(token, SendPushNotificationRequest.builder().ids(List.of(first.id(), second.id())).push_notification(notification).build(), "en");

		for (Person student : List.of(first, second)) {
			assertThat(onlyPushTo(student.accountId()).path("notification").path("title").asText()).isEqualTo(notification.getTitle());
			assertThat(stored(student)).isEmpty();
			assertThat(flag("student", student.id())).isFalse();
		}
	}

	@Test
	void studentNotificationToAllIsStoredOnceAndListedForEveryStudent() {
		String token = caller();
		Person first = student("en");
		Person second = student("es");
		PushNotificationDTO notification = notification(NotificationType.NOTIFICATION, unique("Holiday"));

		// No class, instructor or ids are given, so the send reaches all students.
		send(token, SendPushNotificationRequest.builder().push_notification(notification).saveToDB(true).build(), "en");
		// The shared row is deleted even when the checks fail.
		try {
			everyStudentListsIt(token, notification, first, second);
		} finally {
			// Other tests' students would list it too.
			jdbc.update("DELETE FROM student_push_notification WHERE student_id = 0 AND title = ?", notification.getTitle());
		}
	}

	private void everyStudentListsIt(String token, PushNotificationDTO notification, Person first, Person second) {
		// One row for the title, with student_id 0, serves every student.
		assertThat(rows("SELECT * FROM student_push_notification WHERE title = ?", notification.getTitle())).singleElement()
				.satisfies(row -> assertThat(row).containsEntry("student_id", 0L));
		assertThat(onlyPushTo(second.accountId()).path("notification").path("title").asText()).isEqualTo(notification.getTitle_es());
		for (Person student : List.of(first, second)) {
			assertThat(flag("student", student.id())).isTrue();
			// Each student's first page, sorted by createdAt, includes the shared row.
			JsonNode page = post("/api/student-push-notification/get-by-student-id", token,
					Map.of("student_id", student.id(), "pageNo", 0, "pageSize", 10, "sortBy", "createdAt"), JsonNode.class).getBody();
			assertThat(page.path("content").findValuesAsText("title")).contains(notification.getTitle());
		}
	}

	@Test
	void socioEmotionalTestReachesOnlyStudentsWhoTakeItAndForcesTheirAssessment() {
		String token = caller();
		// The two students differ only in the third argument of student(), 1 against 4.
		Person youngest = student(0, 0, 1, "en");
		Person older = student(0, 0, 4, "en");
		PushNotificationDTO notification = notification(NotificationType.SOCIO_EMOTIONAL_TEST, unique("Check-in"));

		send(token, SendPushNotificationRequest.builder().ids(List.of(youngest.id(), older.id())).push_notification(notification)
				.saveToDB(true).build(), "en");

		// Only older gets a stored row of type SOCIO_EMOTIONAL_TEST, one push and
		// should_force_socio_emotional_assessment set; youngest gets nothing, not even the flag.
		assertThat(stored(older)).singleElement().satisfies(row -> assertThat(row).containsEntry("notification_type", "SOCIO_EMOTIONAL_TEST"));
		assertThat(pushesTo(older.accountId())).hasSize(1);
		assertThat(jdbc.queryForObject("SELECT should_force_socio_emotional_assessment FROM student WHERE student_id = ?",
				Boolean.class, older.id())).isTrue();
		assertThat(stored(youngest)).isEmpty();
		assertThat(pushesTo(youngest.accountId())).isEmpty();
		assertThat(flag("student", youngest.id())).isFalse();
	}

	@Test
	void noStudentsIsNotFoundWithItsMessageInTheCallersLanguage() {
		String token = caller();
		// -1 matches no student; the same request is sent twice to compare the message in both
		// languages.
		SendPushNotificationRequest request = SendPushNotificationRequest.builder().ids(List.of(-1L))
				.push_notification(notification(NotificationType.NOTIFICATION, "Nobody")).build();

		ResponseEntity<JsonNode> english = send(token, request, "en");
		assertThat(english.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		assertThat(english.getBody().path("message").asText()).isEqualTo("No students were found.");
		// Only the Accept-Language header differs between the two calls.
		assertThat(send(token, request, "es").getBody().path("message").asText()).isEqualTo("No se encontraron estudiantes.");
	}

}
