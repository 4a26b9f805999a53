package com.fenvidor.focus.server.wallpost;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class WallPostReviewTest extends WallPostFixtures {

	private long requestOf(long wallPostId) {
		return (Long) requestsOf(wallPostId).get(0).get("wall_post_request_id");
	}

	private JsonNode respond(String token, long requestId, boolean approve, int status) {
		return wall("approve-reject-wall-post-by-wall-post-id", token, Map.of("wall_post_request_id", requestId, "response", approve), status);
	}

	private JsonNode react(Person student, long post, String reaction) {
		return wall("add-wall-post-reaction", tokenOf(student), Map.of("wall_post_id", post, "reaction", reaction), 200);
	}

	@Test
	void reactionsAreAddedChangedAndRemovedAndOnlyAnotherStudentsReactionIsToldToTheAuthor() {
		Person ana = pupil(0, 0, parent(0, "en").id(), "en");
		Person ben = pupil(0, 0, parent(0, "en").id(), "en");
		long post = wallPost(ana.id(), "My garden", true);

		JsonNode added = react(ben, post, "STAR");

		assertThat(added.path("wall_post").path("reaction").asText()).isEqualTo("STAR");
		assertThat(added.path("streak").path("count").asLong()).isEqualTo(1);
		assertThat(rows("SELECT message, format_text FROM student_push_notification WHERE student_id = ?", ana.id())).singleElement()
				.isEqualTo(Map.of("message", "reacted &#x2B50 on your WoW post: My garden", "format_text", ben.name()));
		eventually(() -> pushesTo(ana.accountId()).size() == 1);
		assertThat(react(ben, post, "LAUGHTER").path("wall_post").path("reaction").asText()).isEqualTo("LAUGHTER");
		assertThat(jdbc.queryForList("SELECT reaction FROM wall_post_reaction WHERE wall_post_id = ?", String.class, post)).containsExactly("LAUGHTER");

		assertThat(react(ben, post, "").path("wall_post").path("reaction").isNull()).isTrue();
		assertThat(jdbc.queryForList("SELECT reaction FROM wall_post_reaction WHERE wall_post_id = ?", String.class, post)).isEmpty();
		react(ana, post, "CELEBRATION");
		assertThat(pushTypesOf(ana.id())).containsExactly("WOW_REACTION", "WOW_REACTION");
		wall("add-wall-post-reaction", admin, Map.of("wall_post_id", post, "reaction", "STAR"), 403);
	}

	@Test
	void theInstructorOrParentApprovesOrRejectsAPostWithoutBadWordsAndEndsItsRequest() {
		Person instructor = instructorOf(0, false);
		Person parent = parent(0, "en");
		Person student = pupil(0, instructor.id(), parent.id(), "en");
		long approved = createdId(student, "Look at this");
		long rejected = createdId(student, "And this");
		long bad = createdId(student, "damn it");
		long request = requestOf(approved);

		assertThat(respond(tokenOf(instructor), request, true, 200).path("isActive").asBoolean()).isTrue();
		respond(tokenOf(parent), requestOf(rejected), false, 200);

		assertThat(row(approved)).containsEntry("is_active", true).containsEntry("is_deleted", false);
		assertThat(row(approved).get("approved_date")).isNotNull();
		assertThat(row(rejected)).containsEntry("is_active", false).containsEntry("is_deleted", true);
		assertThat(row(rejected).get("deleted_date")).isNotNull();
		assertThat(requestsOf(approved)).isEmpty();
		assertThat(requestsOf(rejected)).isEmpty();
		respond(tokenOf(instructor), request, true, 409);
		assertThat(respond(tokenOf(instructor), requestOf(bad), true, 409).path("message").asText()).isEqualTo("Post contains bad word.");
		assertThat(requestsOf(bad)).hasSize(1);
	}

	@Test
	void deletingAPostCountsItAgainstTheStudentOrTellsThemOfItsBadWords() {
		Person ana = pupil(0, 0, parent(0, "en").id(), "en");
		long clean = wallPost(ana.id(), "Hello", true);
		long bad = wallPost(ana.id(), "you loser", true);
		long byInstructor = insert("wall_post", Map.of("instructor_id", instructorOf(0, false).id(), "type", "instructor", "text", "Hi"));
		long last = wallPost(ana.id(), "Newest", false);

		assertThat(wall("delete-wall-post", Map.of("wall_post_id", clean)).path("isDeleted").asBoolean()).isTrue();
		assertThat(restrictionCount(ana.id())).isEqualTo(1);
		assertThat(pushTypesOf(ana.id())).isEmpty();
		wall("delete-wall-post", Map.of("wall_post_id", bad));
		assertThat(restrictionCount(ana.id())).isEqualTo(1);
		assertThat(pushTypesOf(ana.id())).containsExactly("WOW_POST_UNACCEPTABLE_CONTENT");
		wall("delete-wall-post", Map.of("wall_post_id", byInstructor));

		assertThat(row(byInstructor)).containsEntry("is_deleted", true);
		assertThat(row(clean).get("deleted_date")).isNotNull();
		assertThat(wall("find-most-recent-deleted-post-by-student-id", Map.of("student_id", ana.id())).path("wall_post_id").asLong()).isEqualTo(bad);
		assertThat(wall("get-last-wall-post-by-student-id", Map.of("student_id", ana.id())).path("wall_post_id").asLong()).isEqualTo(last);
		assertThat(wall("delete-wall-post", admin, Map.of("wall_post_id", -1), 404).path("message").asText()).isEqualTo("No such post.");
	}

	@Test
	void deletingASetCountsEachCleanPostAndTellsEachStudentOnceOfBadWords() {
		Person ana = pupil(0, 0, parent(0, "en").id(), "en");
		Person ben = pupil(0, 0, parent(0, "en").id(), "en");
		Set<Long> ids = Set.of(wallPost(ana.id(), "Hello", true), wallPost(ana.id(), "Hi again", true), wallPost(ana.id(), "crap", true),
				wallPost(ben.id(), "idiot", true), wallPost(ben.id(), "moron", true));

		wall("delete-wall-posts", Map.of("wall_post_ids", ids));

		assertThat(ids).allSatisfy(id -> assertThat(row(id)).containsEntry("is_deleted", true));
		assertThat(restrictionCount(ana.id())).isEqualTo(2);
		assertThat(restrictionCount(ben.id())).isZero();
		assertThat(pushTypesOf(ana.id())).containsExactly("WOW_POST_UNACCEPTABLE_CONTENT");
		assertThat(pushTypesOf(ben.id())).containsExactly("WOW_POST_UNACCEPTABLE_CONTENT");
		assertThat(wall("delete-wall-posts", admin, Map.of("wall_post_ids", Set.of()), 404).path("message").asText())
				.isEqualTo("Please choose at least one post.");
	}

	@Test
	void theBadWordListNamesApprovedPostsSinceTheDateWithAWholeBadWordInAnyCase() {
		Person student = pupil(0, 0, parent(0, "en").id(), "en");
		long shouted = wallPost(student.id(), "What a MORON.", true);
		long spanish = wallPost(student.id(), "¡Qué cabrón!", true);
		long within = wallPost(student.id(), "Scrap paper and a classic dickens book", true);
		long waiting = wallPost(student.id(), "shit", false);
		long old = wallPost(student.id(), "shit", true);
		jdbc.update("UPDATE wall_post SET created_at = NOW() - INTERVAL 3 DAY WHERE wall_post_id = ?", old);

		JsonNode found = wall("get-wall-posts-with-bad-words", Map.of("fromDate", new Date(System.currentTimeMillis() - 86_400_000L)));

		List<Long> ids = found.path("active_wall_post_with_bad_words").findValues("wall_post_id").stream().map(JsonNode::asLong).toList();
		assertThat(ids).contains(shouted, spanish).doesNotContain(within, waiting, old).hasSize(found.path("count_of_active_wall_post_with_bad_words").asInt());
	}

	@Test
	void aStudentsNewInstructorAndParentTakeOverTheRequestsOfTheirPosts() {
		long school = school(false);
		Person student = pupil(school, instructorOf(school, false).id(), 0, "en");
		long waiting = createdId(student, "Hello");
		long other = createdId(pupil(school, 0, parent(0, "en").id(), "en"), "Hi");
		long newInstructor = instructorOf(school, false).id();
		long newParent = parent(0, "en").id();
		String token = tokenOf(student);

		post("/api/student/edit/profile/youth", token, Map.of("instructor_id", newInstructor, "avatar_id", 1), String.class);
		eventually(() -> (Long) requestsOf(waiting).get(0).get("instructor_id") == newInstructor);
		post("/api/student/save-profile", token, Map.of("student_id", student.id(), "school_id", school, "avatar_id", 1,
				"instructor_id", newInstructor, "parent_id", newParent), String.class);
		eventually(() -> (Long) requestsOf(waiting).get(0).get("parent_id") == newParent);

		assertThat(requestsOf(waiting).get(0)).containsEntry("instructor_id", newInstructor);
		assertThat(requestsOf(other).get(0)).containsEntry("instructor_id", 0L);
	}

}
