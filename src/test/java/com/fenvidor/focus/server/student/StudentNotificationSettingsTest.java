/*
 * Drives the student notification endpoints over HTTP as a logged-in student and checks their
 * effect directly in the student and student_push_notification tables through the inherited jdbc
 * template. The helpers read one student column, seed a push notification a given number of days
 * old, and list the titles that the notifications endpoint returns. One test runs the
 * device-token, logout, flag and listing calls in sequence, because the listing step depends on
 * the flags set before it. The other test checks that each call refuses a non-student account.
 */
package com.fenvidor.focus.server.student;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.FocusTest;
import com.fenvidor.focus.server.account.entity.Account;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class StudentNotificationSettingsTest extends FocusTest {

	/**
	 * The column name is part of the SQL text, not a bind parameter; the value comes back in the
	 * driver's own Java type, so boolean columns compare with true and false.
	 */
	private Object column(String column, long student) {
		return jdbc.queryForObject("SELECT " + column + " FROM student WHERE student_id = ?", Object.class, student);
	}

	/**
	 * created_at is placed daysAgo whole days before the database clock, so 0 means now and 2
	 * means two days earlier; the new row's id is returned.
	 */
	private long notification(long student, String title, int daysAgo, boolean viewed) {
		return insert("INSERT INTO student_push_notification (student_id, title, created_at, viewed) VALUES (?, ?, NOW(6) - INTERVAL ? DAY, ?)", student, title,
				daysAgo, viewed);
	}

	/**
	 * A mutable copy is needed because Map.of rejects null values and viewed may be null, which
	 * sends no filter; page 0 of size 10 is large enough for the few notifications these tests
	 * create.
	 */
	private List<String> titles(String token, Boolean viewed) {
		Map<String, Object> request = new HashMap<>(Map.of("pageNo", 0, "pageSize", 10, "sortBy", "createdAt"));
		request.put("viewed", viewed);
		JsonNode page = post("/api/student/get/notifications", token, request, JsonNode.class).getBody();
		return page.get("content").findValues("title").stream().map(JsonNode::asText).toList();
	}

	@Test
	void tokenFlagsAndNotificationsOfTheStudent() {
		Account account = newAccount("student");
		long student = newStudent(account, 0, 0, "Ana");
		long other = newStudent(newAccount("student"), 0, 0, "Bob");
		// The accepted access code is what the later listing measures a notification's age
		// against.
		newAccessCode(student, "ACCEPTED");
		String token = tokenOf(account);

		// The device token travels as a query parameter with no body, and the saved value is read
		// back from the student row.
		JsonNode set = post("/api/student/set/fcm/token?fcm_token=device-1", token, null, JsonNode.class).getBody();
		assertThat(set.get("message").asText()).isEqualTo("The notification token has been saved.");
		assertThat(column("fcm_token", student)).isEqualTo("device-1");
		// Logging out clears the saved device token, so the column reads as null afterwards.
		JsonNode out = call(HttpMethod.GET, "/api/student/logout", token, null, JsonNode.class).getBody();
		assertThat(out.get("message").asText()).isEqualTo("You have been logged out.");
		assertThat(column("fcm_token", student)).isNull();

		// Both ids are listed, so both rows get the flag, even though the token belongs to only
		// one of them.
		post("/api/student/set-new-notifications", token, Map.of("student_ids", List.of(student, other), "new_notifications", true), String.class);
		assertThat(column("new_notificaitons", student)).isEqualTo(true);
		assertThat(column("new_notificaitons", other)).isEqualTo(true);
		// Only the listed student changes; the caller's own row keeps false.
		post("/api/student/set-should-force-socio-emotional-assessment", token,
				Map.of("student_ids", List.of(other), "should_force_socio_emotional_assessment", true), String.class);
		assertThat(column("should_force_socio_emotional_assessment", other)).isEqualTo(true);
		assertThat(column("should_force_socio_emotional_assessment", student)).isEqualTo(false);

		// the access code is a day old: older notifications are not the student's to see
		notification(student, "before", 2, false);
		// Today and already viewed, so only the unfiltered listing shows it.
		notification(student, "read", 0, true);
		notification(student, "new", 0, false);
		// Belongs to the other student, so it must never appear in this student's listings.
		notification(other, "theirs", 0, false);
		// Only "new" passes: "before" is older than the access code, "read" is viewed, and
		// "theirs" belongs to someone else. The listing also clears this student's
		// new-notifications flag and leaves the other student's flag set.
		assertThat(titles(token, false)).containsExactly("new");
		assertThat(column("new_notificaitons", student)).isEqualTo(false);
		assertThat(column("new_notificaitons", other)).isEqualTo(true);
		// With viewed null, both of today's notifications show. The empty unviewed listing that
		// follows shows that listing marked "new" as viewed.
		assertThat(titles(token, null)).containsExactlyInAnyOrder("read", "new");
		assertThat(titles(token, false)).isEmpty();
	}

	@Test
	void accountsThatAreNoStudentsAreRefused() {
		// An instructor account gets the same 404 answer from both the token call and the logout
		// call.
		String token = tokenOf(newAccount("instructor"));
		for (ResponseEntity<JsonNode> answer : List.of(post("/api/student/set/fcm/token?fcm_token=x", token, null, JsonNode.class),
				call(HttpMethod.GET, "/api/student/logout", token, null, JsonNode.class))) {
			assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
			assertThat(answer.getBody().get("message").asText()).isEqualTo("This account is not a student's.");
		}
		// No viewed key is sent here, so the immutable map is enough.
		Map<String, Object> request = Map.of("pageNo", 0, "pageSize", 10, "sortBy", "createdAt");
		assertThat(post("/api/student/get/notifications", token, request, JsonNode.class).getBody().get("message").asText())
				.isEqualTo("This account is not a student's.");
	}

}
