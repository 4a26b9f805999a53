package com.fenvidor.focus.server.wallpost;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fenvidor.focus.server.wallpost.request.RespondRequest;
import com.fenvidor.focus.server.wallpost.response.AddWallPostReactionResponse;
import com.fenvidor.focus.server.wallpost.view.WallPostView;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.web.server.ResponseStatusException;

class WallPostReviewTest extends WallPostFixtures {

	private long requestOf(long wallPostId) {
		return (Long) requestsOf(wallPostId).get(0).get("wall_post_request_id");
	}

	private static RespondRequest respond(long requestId, boolean approve) {
		return RespondRequest.builder().wall_post_request_id(requestId).response(approve).build();
	}

	private static void assertRefused(Runnable call, int status, String reason) {
		assertThatThrownBy(call::run).isInstanceOfSatisfying(ResponseStatusException.class, e -> {
			assertThat(e.getStatusCode().value()).isEqualTo(status);
			assertThat(e.getReason()).isEqualTo(reason);
		});
	}

	@Test
	void reactionsAreAddedChangedAndRemovedAndOnlyAnotherStudentsReactionIsToldToTheAuthor() {
		Person ana = pupil(0, 0, parent(0, "en").id(), "en");
		Person ben = pupil(0, 0, parent(0, "en").id(), "en");
		long post = wallPost(ana.id(), "My garden", true);

		AddWallPostReactionResponse added = wallPostService.addWallPostReaction(ben.id(), " Ben ", "Doe", post, "STAR");

		assertThat(added.getWall_post().getReaction()).isEqualTo("STAR");
		assertThat(added.getStreak().getCount()).isEqualTo(1);
		assertThat(rows("SELECT message, format_text FROM student_push_notification WHERE student_id = ?", ana.id())).singleElement()
				.isEqualTo(Map.of("message", "reacted &#x2B50 on your WoW post: My garden", "format_text", "Ben Doe"));
		assertThat(wallPostService.addWallPostReaction(ben.id(), "Ben", "Doe", post, "LAUGHTER").getWall_post().getReaction()).isEqualTo("LAUGHTER");
		assertThat(jdbc.queryForList("SELECT reaction FROM wall_post_reaction WHERE wall_post_id = ?", String.class, post)).containsExactly("LAUGHTER");

		assertThat(wallPostService.addWallPostReaction(ben.id(), "Ben", "Doe", post, "").getWall_post().getReaction()).isNull();
		assertThat(jdbc.queryForList("SELECT reaction FROM wall_post_reaction WHERE wall_post_id = ?", String.class, post)).isEmpty();
		wallPostService.addWallPostReaction(ana.id(), "Ana", "Doe", post, "CELEBRATION");
		assertThat(pushTypesOf(ana.id())).containsExactly("WOW_REACTION", "WOW_REACTION");
	}

	@Test
	void aReviewApprovesOrRejectsThePostAndEndsItsRequest() {
		Person student = pupil(0, 0, parent(0, "en").id(), "en");
		long approved = create(student.id(), "Look at this").getWall_post().getWall_post_id();
		long rejected = create(student.id(), "And this").getWall_post().getWall_post_id();
		long request = requestOf(approved);

		assertThat(wallPostService.approveRejectWallPost(respond(request, true)).getIsActive()).isTrue();
		wallPostService.approveRejectWallPost(respond(requestOf(rejected), false));

		assertThat(row(approved)).containsEntry("is_active", true).containsEntry("is_deleted", false);
		assertThat(row(approved).get("approved_date")).isNotNull();
		assertThat(row(rejected)).containsEntry("is_active", false).containsEntry("is_deleted", true);
		assertThat(row(rejected).get("deleted_date")).isNotNull();
		assertThat(requestsOf(approved)).isEmpty();
		assertThat(requestsOf(rejected)).isEmpty();
		assertRefused(() -> wallPostService.approveRejectWallPost(respond(request, true)), 409, null);
	}

	@Test
	void aPostWithABadWordCanBeReviewedOnlyByItsRequest() {
		Person student = pupil(0, 0, parent(0, "en").id(), "en");
		long bad = create(student.id(), "damn it").getWall_post().getWall_post_id();
		long good = create(student.id(), "Good morning").getWall_post().getWall_post_id();

		assertRefused(() -> wallPostService.approveRejectWallPostByWallPostId(respond(requestOf(bad), true)), 409, "Post contains bad word.");
		assertThat(requestsOf(bad)).hasSize(1);
		assertThat(wallPostService.approveRejectWallPostByWallPostId(respond(requestOf(good), true)).getIsActive()).isTrue();
		assertThat(wallPostService.approveRejectWallPost(respond(requestOf(bad), true)).getIsActive()).isTrue();
	}

	@Test
	void deletingAPostCountsItAgainstTheStudentOrTellsThemOfItsBadWords() {
		Person ana = pupil(0, 0, parent(0, "en").id(), "en");
		long clean = wallPost(ana.id(), "Hello", true);
		long bad = wallPost(ana.id(), "you loser", true);
		long byInstructor = insert("wall_post", Map.of("instructor_id", instructorOf(0, false).id(), "type", "instructor", "text", "Hi"));
		long last = wallPost(ana.id(), "Newest", false);

		assertThat(wallPostService.deleteWallPost(clean).getIsDeleted()).isTrue();
		assertThat(restrictionCount(ana.id())).isEqualTo(1);
		assertThat(pushTypesOf(ana.id())).isEmpty();
		wallPostService.deleteWallPost(bad);
		assertThat(restrictionCount(ana.id())).isEqualTo(1);
		assertThat(pushTypesOf(ana.id())).containsExactly("WOW_POST_UNACCEPTABLE_CONTENT");
		wallPostService.deleteWallPost(byInstructor);

		assertThat(row(byInstructor)).containsEntry("is_deleted", true);
		assertThat(row(clean).get("deleted_date")).isNotNull();
		assertThat(wallPostService.findMostRecentDeletedPostByStudentId(ana.id()).getWall_post_id()).isEqualTo(bad);
		assertThat(wallPostService.getLastWallPostByStudentId(ana.id()).getWall_post_id()).isEqualTo(last);
		assertRefused(() -> wallPostService.deleteWallPost(-1), 404, "No such post.");
	}

	@Test
	void deletingASetCountsEachCleanPostAndTellsEachStudentOnceOfBadWords() {
		Person ana = pupil(0, 0, parent(0, "en").id(), "en");
		Person ben = pupil(0, 0, parent(0, "en").id(), "en");
		Set<Long> ids = Set.of(wallPost(ana.id(), "Hello", true), wallPost(ana.id(), "Hi again", true), wallPost(ana.id(), "crap", true),
				wallPost(ben.id(), "idiot", true), wallPost(ben.id(), "moron", true));

		wallPostService.deleteWallPosts(ids);

		assertThat(ids).allSatisfy(id -> assertThat(row(id)).containsEntry("is_deleted", true));
		assertThat(restrictionCount(ana.id())).isEqualTo(2);
		assertThat(restrictionCount(ben.id())).isZero();
		assertThat(pushTypesOf(ana.id())).containsExactly("WOW_POST_UNACCEPTABLE_CONTENT");
		assertThat(pushTypesOf(ben.id())).containsExactly("WOW_POST_UNACCEPTABLE_CONTENT");
		assertRefused(() -> wallPostService.deleteWallPosts(Set.of()), 404, "Please choose at least one post.");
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

		List<WallPostView> found = wallPostService.getWallPostsWithBadWords(new Date(System.currentTimeMillis() - 86_400_000L))
				.getActive_wall_post_with_bad_words();

		assertThat(found).extracting(WallPostView::getWall_post_id).contains(shouted, spanish).doesNotContain(within, waiting, old);
	}

	@Test
	void aStudentsNewInstructorAndParentTakeOverTheRequestsOfTheirPosts() {
		long school = school(false);
		Person student = pupil(school, instructorOf(school, false).id(), 0, "en");
		long waiting = create(student.id(), "Hello").getWall_post().getWall_post_id();
		long other = create(pupil(school, 0, parent(0, "en").id(), "en").id(), "Hi").getWall_post().getWall_post_id();
		long newInstructor = instructorOf(school, false).id();
		long newParent = parent(0, "en").id();
		String token = tokenOf(accountRepository.findById(student.accountId()).orElseThrow());

		post("/api/student/edit/profile/youth", token, Map.of("instructor_id", newInstructor, "avatar_id", 1), String.class);
		eventually(() -> (Long) requestsOf(waiting).get(0).get("instructor_id") == newInstructor);
		post("/api/student/save-profile", token, Map.of("student_id", student.id(), "school_id", school, "avatar_id", 1,
				"instructor_id", newInstructor, "parent_id", newParent), String.class);
		eventually(() -> (Long) requestsOf(waiting).get(0).get("parent_id") == newParent);

		assertThat(requestsOf(waiting).get(0)).containsEntry("instructor_id", newInstructor);
		assertThat(requestsOf(other).get(0)).containsEntry("instructor_id", 0L);
	}

}
