/*
 * Creates wall posts as students through create-wall-post-student and checks the results in the
 * database: the post row, review requests, attachments, notifications, the picture streak, push
 * notifications and the restriction count of unacceptable posts. WallPostFixtures builds the
 * schools, instructors, parents and students, with the school and instructor auto-approve flags
 * chosen per test. The cases cover a clean post held for review, a post with a bad word,
 * auto-approval that needs both flags, and the block after the third unacceptable post.
 */
package com.fenvidor.focus.server.wallpost;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.utils.DateUtils;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WallPostCreateTest extends WallPostFixtures {

	@Test
	void anAcceptablePostWaitsForReviewWithItsPictureAndTheReviewersAreNotified() {
		long school = school(false);
		Person instructor = instructorOf(school, false);
		Person parent = parent(corporate("en").id(), "en");
		Person student = pupil(school, instructor.id(), parent.id(), "en");
		// The image row is attached to the post by its id in the request body.
		long image = insert("wall_post_image", Map.of("url", "https://img.example.org/kite.png", "url_es", ""));

		JsonNode answer = create(student, "I flew a kite today", image);

		long post = answer.path("wall_post").path("wall_post_id").asLong();
		// The clean post still starts inactive because neither the school nor the instructor
		// auto-approves, and a single request goes to both the instructor and the parent.
		assertThat(row(post)).containsEntry("is_active", false).containsEntry("is_deleted", false).containsEntry("student_id", student.id())
				.containsEntry("type", "student").containsEntry("text", "I flew a kite today");
		assertThat(requestsOf(post)).singleElement().satisfies(r -> assertThat(r)
				.containsEntry("instructor_id", instructor.id()).containsEntry("parent_id", parent.id()));
		assertThat(answer.path("streak").path("streak_type").asText()).isEqualTo("WALL_POST_PICTURE_DAYS_IN_A_ROW");
		assertThat(answer.path("streak").path("count").asLong()).isEqualTo(1);
		assertThat(jdbc.queryForList("SELECT wall_post_image_id FROM wall_post_attachment WHERE wall_post_id = ?", Long.class, post)).containsExactly(image);
		assertThat(rows("SELECT * FROM notification WHERE student_id = ?", student.id())).singleElement().satisfies(n -> assertThat(n)
				.containsEntry("notification_type", "WOW_POST_BY_STUDENT").containsEntry("instructor_id", instructor.id())
				.containsEntry("parent_id", parent.id()).containsEntry("text", " posted on WoW: I flew a kite today"));
		assertThat(flag("instructor", instructor.id())).isTrue();
		// A clean post adds no restriction count and no push to the student.
		assertThat(restrictionCount(student.id())).isZero();
		assertThat(pushTypesOf(student.id())).isEmpty();
		// An instructor's token is refused with 403.
		assertThat(wall("create-wall-post-student", tokenOf(instructor), postBody("Hi"), 403).path("message").asText())
				.isEqualTo("This account is not a student's.");
	}

	@Test
	void aPostWithABadWordIsHeldCountedAndTheStudentIsToldInTheirLanguage() {
		long school = school(true);
		Person student = pupil(school, instructorOf(school, true).id(), 0, "es");

		// A bad word in capitals is caught as well: the post is held with a request, counted once,
		// and a push is sent in the student's Spanish.
		long post = createdId(student, "This is CRAP!");

		assertThat(row(post)).containsEntry("is_active", false);
		assertThat(requestsOf(post)).hasSize(1);
		assertThat(restrictionCount(student.id())).isEqualTo(1);
		assertThat(pushTypesOf(student.id())).containsExactly("WOW_POST_UNACCEPTABLE_CONTENT");
		// Waits until exactly one push has reached the student's account before reading its title.
		eventually(() -> pushesTo(student.accountId()).size() == 1);
		assertThat(onlyPushTo(student.accountId()).path("notification").path("title").asText()).isEqualTo("Publicación no aceptada");
	}

	@Test
	void aPostIsApprovedAtOnceOnlyWhenTheSchoolAndTheInstructorBothAutoApprove() {
		// The three students have both flags set, only the school's flag, and only the
		// instructor's flag.
		long autoSchool = school(true);
		Person approved = pupil(autoSchool, instructorOf(autoSchool, true).id(), 0, "en");
		Person schoolOnly = pupil(autoSchool, instructorOf(autoSchool, false).id(), 0, "en");
		long plainSchool = school(false);
		Person instructorOnly = pupil(plainSchool, instructorOf(plainSchool, true).id(), 0, "en");

		long active = createdId(approved, "Nice day");
		assertThat(row(active)).containsEntry("is_active", true);
		// Auto-approval stamps approved_date and creates neither a request nor a notification.
		assertThat(row(active).get("approved_date")).isNotNull();
		assertThat(requestsOf(active)).isEmpty();
		assertThat(rows("SELECT * FROM notification WHERE student_id = ?", approved.id())).isEmpty();
		for (Person waiting : List.of(schoolOnly, instructorOnly)) {
			long id = createdId(waiting, "Nice day");
			assertThat(row(id)).containsEntry("is_active", false);
			assertThat(requestsOf(id)).hasSize(1);
		}
	}

	@Test
	void theThirdUnacceptablePostBlocksTheStudentForAWeekAndTheCountStartsAgain() {
		// Without a school or instructor the posts are held, and each student has a separate
		// parent.
		Person student = pupil(0, 0, parent(0, "en").id(), "en");
		Person other = pupil(0, 0, parent(0, "en").id(), "en");
		create(student, "you idiot");
		create(student, "stupid game");
		assertThat(restrictionCount(student.id())).isEqualTo(2);
		// Another student's bad post does not add to this student's count.
		create(other, "what a moron");

		// The third unacceptable post resets the count to 0 and sets blocked_until a week ahead;
		// the bounds allow one minute between the call and the check.
		create(student, "shit happens");

		assertThat(restrictionCount(student.id())).isZero();
		Timestamp until = jdbc.queryForObject("SELECT blocked_until FROM wall_post_restriction WHERE student_id = ?", Timestamp.class, student.id());
		assertThat(until.toInstant()).isBetween(Instant.now().plus(Duration.ofDays(7)).minusSeconds(60), Instant.now().plus(Duration.ofDays(7)));
		// While the block lasts, creating a post answers 409 with the end date formatted by
		// DateUtils.dailyDateFormat, and other students can still post.
		assertThat(wall("create-wall-post-student", tokenOf(student), postBody("A kind post"), 409).path("message").asText())
				.isEqualTo("You cannot post on the wall until " + DateUtils.dailyDateFormat.format(until) + ".");
		assertThat(createdId(other, "A kind post")).isPositive();
		// Moving blocked_until one minute into the past lifts the block.
		jdbc.update("UPDATE wall_post_restriction SET blocked_until = NOW() - INTERVAL 1 MINUTE WHERE student_id = ?", student.id());
		assertThat(createdId(student, "A kind post")).isPositive();
	}

}
