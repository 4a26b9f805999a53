package com.fenvidor.focus.server.wallpost;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fenvidor.focus.server.utils.DateUtils;
import com.fenvidor.focus.server.wallpost.entity.WallPost;
import com.fenvidor.focus.server.wallpost.response.CreateWallPostResponse;
import com.fenvidor.focus.server.wallpostattachment.entity.WallPostAttachment;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.web.server.ResponseStatusException;

class WallPostCreateTest extends WallPostFixtures {

	@Test
	void anAcceptablePostWaitsForReviewWithItsPictureAndTheReviewersAreNotified() {
		long school = school(false);
		Person instructor = instructorOf(school, false);
		Person parent = parent(corporate("en").id(), "en");
		Person student = pupil(school, instructor.id(), parent.id(), "en");
		long image = insert("wall_post_image", Map.of("url", "https://img.example.org/kite.png", "url_es", ""));

		CreateWallPostResponse answer = create(student.id(), "I flew a kite today", image);

		WallPost post = answer.getWall_post();
		assertThat(row(post.getWall_post_id())).containsEntry("is_active", false).containsEntry("is_deleted", false)
				.containsEntry("type", "student").containsEntry("text", "I flew a kite today");
		assertThat(requestsOf(post.getWall_post_id())).singleElement().satisfies(r -> assertThat(r)
				.containsEntry("instructor_id", instructor.id()).containsEntry("parent_id", parent.id()));
		assertThat(answer.getStreak().getStreak_type()).isEqualTo("WALL_POST_PICTURE_DAYS_IN_A_ROW");
		assertThat(answer.getStreak().getCount()).isEqualTo(1);
		List<WallPostAttachment> attachments = wallPostService.getWallPostAttachmentsByWallPostId(post.getWall_post_id());
		assertThat(attachments).singleElement().satisfies(a -> assertThat(a.getUrl()).isEqualTo("https://img.example.org/kite.png"));
		assertThat(rows("SELECT * FROM notification WHERE student_id = ?", student.id())).singleElement().satisfies(n -> assertThat(n)
				.containsEntry("notification_type", "WOW_POST_BY_STUDENT").containsEntry("instructor_id", instructor.id())
				.containsEntry("parent_id", parent.id()).containsEntry("text", " posted on WoW: I flew a kite today"));
		assertThat(flag("instructor", instructor.id())).isTrue();
		assertThat(restrictionCount(student.id())).isZero();
		assertThat(pushTypesOf(student.id())).isEmpty();
	}

	@Test
	void aPostWithABadWordIsHeldCountedAndTheStudentIsToldInTheirLanguage() {
		long school = school(true);
		Person student = pupil(school, instructorOf(school, true).id(), 0, "es");

		WallPost post = create(student.id(), "This is CRAP!").getWall_post();

		assertThat(row(post.getWall_post_id())).containsEntry("is_active", false);
		assertThat(requestsOf(post.getWall_post_id())).hasSize(1);
		assertThat(restrictionCount(student.id())).isEqualTo(1);
		assertThat(pushTypesOf(student.id())).containsExactly("WOW_POST_UNACCEPTABLE_CONTENT");
		eventually(() -> pushesTo(student.accountId()).size() == 1);
		assertThat(onlyPushTo(student.accountId()).path("notification").path("title").asText()).isEqualTo("Publicación no aceptada");
	}

	@Test
	void aPostIsApprovedAtOnceOnlyWhenTheSchoolAndTheInstructorBothAutoApprove() {
		long autoSchool = school(true);
		Person approved = pupil(autoSchool, instructorOf(autoSchool, true).id(), 0, "en");
		Person schoolOnly = pupil(autoSchool, instructorOf(autoSchool, false).id(), 0, "en");
		long plainSchool = school(false);
		Person instructorOnly = pupil(plainSchool, instructorOf(plainSchool, true).id(), 0, "en");

		long active = create(approved.id(), "Nice day").getWall_post().getWall_post_id();
		assertThat(row(active)).containsEntry("is_active", true);
		assertThat(row(active).get("approved_date")).isNotNull();
		assertThat(requestsOf(active)).isEmpty();
		assertThat(rows("SELECT * FROM notification WHERE student_id = ?", approved.id())).isEmpty();
		for (Person waiting : List.of(schoolOnly, instructorOnly)) {
			long id = create(waiting.id(), "Nice day").getWall_post().getWall_post_id();
			assertThat(row(id)).containsEntry("is_active", false);
			assertThat(requestsOf(id)).hasSize(1);
		}
	}

	@Test
	void theThirdUnacceptablePostBlocksTheStudentForAWeekAndTheCountStartsAgain() {
		Person student = pupil(0, 0, parent(0, "en").id(), "en");
		Person other = pupil(0, 0, parent(0, "en").id(), "en");
		create(student.id(), "you idiot");
		create(student.id(), "stupid game");
		assertThat(restrictionCount(student.id())).isEqualTo(2);
		create(other.id(), "what a moron");

		create(student.id(), "shit happens");

		assertThat(restrictionCount(student.id())).isZero();
		Timestamp until = jdbc.queryForObject("SELECT blocked_until FROM wall_post_restriction WHERE student_id = ?", Timestamp.class, student.id());
		assertThat(until.toInstant()).isBetween(Instant.now().plus(Duration.ofDays(7)).minusSeconds(60), Instant.now().plus(Duration.ofDays(7)));
		assertThatThrownBy(() -> create(student.id(), "A kind post")).isInstanceOfSatisfying(ResponseStatusException.class, e -> {
			assertThat(e.getStatusCode().value()).isEqualTo(409);
			assertThat(e.getReason()).isEqualTo("You cannot post on the wall until " + DateUtils.dailyDateFormat.format(until) + ".");
		});
		assertThat(create(other.id(), "A kind post").getWall_post().getWall_post_id()).isPositive();
		jdbc.update("UPDATE wall_post_restriction SET blocked_until = NOW() - INTERVAL 1 MINUTE WHERE student_id = ?", student.id());
		assertThat(create(student.id(), "A kind post").getWall_post().getWall_post_id()).isPositive();
	}

}
