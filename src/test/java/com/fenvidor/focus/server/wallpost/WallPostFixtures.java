package com.fenvidor.focus.server.wallpost;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.notification.NotificationFixtures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.http.ResponseEntity;

/**
 * Schools, students and wall posts of the wall-post tests, and the calls of /api/wall-post as a
 * logged-in person.
 */
public abstract class WallPostFixtures extends NotificationFixtures {

	private final Map<Long, String> tokens = new HashMap<>();

	/**
	 * A logged-in administrator's token, for the calls that need no particular caller.
	 */
	protected String admin;

	@BeforeEach
	void logInAdmin() {
		admin = caller();
	}

	protected String tokenOf(Person person) {
		return tokens.computeIfAbsent(person.accountId(), id -> tokenOf(accountRepository.findById(id).orElseThrow()));
	}

	/**
	 * Posts the body to /api/wall-post/{path} with the token, checks the status and gives the answer.
	 */
	protected JsonNode wall(String path, String token, Object body, int status) {
		ResponseEntity<JsonNode> answer = post("/api/wall-post/" + path, token, body, JsonNode.class);
		assertThat(answer.getStatusCode().value()).as("%s: %s", path, answer.getBody()).isEqualTo(status);
		return answer.getBody();
	}

	protected JsonNode wall(String path, Object body) {
		return wall(path, admin, body, 200);
	}

	protected long school(boolean autoApprove) {
		return insert("school", Map.of("school_name", unique("School"), "auto_approve_wall_posts", autoApprove));
	}

	protected Person instructorOf(long schoolId, boolean autoApprove) {
		Person instructor = instructor("en");
		jdbc.update("UPDATE instructor SET school_id = ?, auto_approve_wall_posts = ? WHERE instructor_id = ?", schoolId, autoApprove, instructor.id());
		return instructor;
	}

	/**
	 * A student of the school (0: none), instructor and parent (0: none) speaking the language.
	 */
	protected Person pupil(long schoolId, long instructorId, long parentId, String language) {
		Person student = student(instructorId, parentId, 7, language);
		jdbc.update("UPDATE student SET school_id = NULLIF(?, 0) WHERE student_id = ?", schoolId, student.id());
		return student;
	}

	protected static Map<String, Object> postBody(String text, long... imageIds) {
		List<Map<String, Object>> attachments = new ArrayList<>();
		for (long imageId : imageIds) {
			attachments.add(Map.of("wall_post_image_id", imageId));
		}
		return Map.of("wallPost", Map.of("text", text), "attachments", attachments);
	}

	/**
	 * The student's new post, as the student creates it: the answer with the post and the streak.
	 */
	protected JsonNode create(Person student, String text, long... imageIds) {
		return wall("create-wall-post-student", tokenOf(student), postBody(text, imageIds), 200);
	}

	protected long createdId(Person student, String text) {
		return create(student, text).path("wall_post").path("wall_post_id").asLong();
	}

	/**
	 * A student's post stored as it is after review: active (approved) or waiting.
	 */
	protected long wallPost(long studentId, String text, boolean active) {
		return insert("wall_post", Map.of("student_id", studentId, "text", text, "type", "student", "is_active", active));
	}

	protected Map<String, Object> row(long wallPostId) {
		return jdbc.queryForMap("SELECT * FROM wall_post WHERE wall_post_id = ?", wallPostId);
	}

	protected List<Map<String, Object>> requestsOf(long wallPostId) {
		return rows("SELECT * FROM wall_post_request WHERE wall_post_id = ?", wallPostId);
	}

	protected int restrictionCount(long studentId) {
		List<Integer> counts = jdbc.queryForList("SELECT count FROM wall_post_restriction WHERE student_id = ?", Integer.class, studentId);
		return counts.isEmpty() ? 0 : counts.get(0);
	}

	/**
	 * The notification types of a student's push notifications, oldest first.
	 */
	protected List<String> pushTypesOf(long studentId) {
		return jdbc.queryForList("SELECT notification_type FROM student_push_notification WHERE student_id = ? "
				+ "ORDER BY student_push_notification_id", String.class, studentId);
	}

}
