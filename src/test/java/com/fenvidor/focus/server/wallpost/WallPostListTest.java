package com.fenvidor.focus.server.wallpost;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class WallPostListTest extends WallPostFixtures {

	private static Map<String, Object> page(int pageNo, int pageSize, String sortBy, String orderBy) {
		return Map.of("pageNo", pageNo, "pageSize", pageSize, "sortBy", sortBy, "orderBy", orderBy);
	}

	/**
	 * The rows of the page that show these posts, by post id, in page order.
	 */
	private static Map<Long, JsonNode> rowsOf(JsonNode page, Set<Long> ids) {
		Map<Long, JsonNode> rows = new LinkedHashMap<>();
		for (JsonNode row : page.path("content")) {
			long id = row.path("wallPost").path("wallPost").path("wall_post_id").asLong();
			if (ids.contains(id)) {
				rows.put(id, row);
			}
		}
		return rows;
	}

	@Test
	void theWallShowsApprovedPostsWithAuthorReactionsAndCountsOnlyOthersViews() {
		long school = school(false);
		Person instructor = instructorOf(school, false);
		Person ana = pupil(school, instructor.id(), 0, "en");
		Person ben = pupil(school, instructor.id(), 0, "en");
		long anas = wallPost(ana.id(), "My garden", true);
		long bens = wallPost(ben.id(), "My dog", true);
		long waiting = wallPost(ana.id(), "Not yet", false);
		long video = insert("post", Map.of("post_type", "VIDEO", "post_title", "Breathing"));
		long shared = insert("wall_post", Map.of("instructor_id", instructor.id(), "type", "instructor", "is_active", true,
				"wall_post_type", "RESOURCE_LIBRARY", "post_id", video));
		jdbc.update("INSERT INTO wall_post_reaction (student_id, wall_post_id, reaction) VALUES (?, ?, 'STAR')", ben.id(), anas);
		Set<Long> mine = Set.of(anas, bens, waiting, shared);

		Map<Long, JsonNode> rows = rowsOf(wall("get-wall-posts", tokenOf(ben), page(0, 50, "wall_post_id", "desc"), 200), mine);

		assertThat(rows.keySet()).containsExactly(shared, bens, anas);
		JsonNode anasPost = rows.get(anas).path("wallPost").path("wallPost");
		assertThat(anasPost.path("views").asLong()).isEqualTo(1);
		assertThat(anasPost.path("reaction").asText()).isEqualTo("STAR");
		assertThat(anasPost.path("wallPostReactions").path("STAR").asLong()).isEqualTo(1);
		assertThat(rows.get(anas).path("student").path("student_id").asLong()).isEqualTo(ana.id());
		assertThat(rows.get(anas).path("student").path("first_name").asText()).isEqualTo(ana.name().replace(" Doe", ""));
		assertThat(rows.get(bens).path("wallPost").path("wallPost").path("views").asLong()).isZero();
		assertThat(rows.get(bens).path("wallPost").path("wallPost").path("reaction").isNull()).isTrue();
		assertThat(rows.get(shared).has("instructor") && rows.get(shared).has("post")).isTrue();
		assertThat(row(anas)).containsEntry("views", 1L);
		assertThat(row(bens)).containsEntry("views", 0L);

		wall("get-wall-posts", tokenOf(instructor), page(0, 50, "wall_post_id", "desc"), 200);
		JsonNode own = wall("get-wall-posts-by-student", tokenOf(ana), page(0, 50, "created_at", "desc"), 200);
		assertThat(rowsOf(own, mine).keySet()).containsExactly(anas);
		assertThat(row(anas)).containsEntry("views", 1L);
		wall("get-wall-posts-by-student", tokenOf(instructor), page(0, 50, "created_at", "desc"), 403);
	}

	@Test
	void aParentSeesTheApprovedPostsOfTheirOwnChildrenOnlyAPageAtATime() {
		Person parent = parent(corporate("en").id(), "en");
		Person child = pupil(0, 0, parent.id(), "en");
		Person sibling = pupil(0, 0, parent.id(), "en");
		Person stranger = pupil(0, 0, parent(0, "en").id(), "en");
		long first = wallPost(child.id(), "One", true);
		long second = wallPost(sibling.id(), "Two", true);
		long waiting = wallPost(child.id(), "Three", false);
		long other = wallPost(stranger.id(), "Four", true);
		Set<Long> all = Set.of(first, second, waiting, other);

		JsonNode page = wall("get-my-child-posts", tokenOf(parent), page(0, 10, "wall_post_id", "asc"), 200);

		assertThat(rowsOf(page, all).keySet()).containsExactly(first, second);
		assertThat(page.path("totalElements").asLong()).isEqualTo(2);
		JsonNode secondPage = wall("get-my-child-posts", tokenOf(parent), page(1, 1, "wall_post_id", "asc"), 200);
		assertThat(rowsOf(secondPage, all).keySet()).containsExactly(second);
		assertThat(secondPage.path("totalPages").asInt()).isEqualTo(2);
		assertThat(wall("get-my-child-posts", tokenOf(parent(0, "en")), page(0, 10, "wall_post_id", "asc"), 200).path("content")).isEmpty();
	}

	@Test
	void anInstructorsProfileListsTheirOwnPostsAndThoseOfTheirStudents() {
		long school = school(false);
		Person instructor = instructorOf(school, false);
		Person student = pupil(school, instructor.id(), 0, "en");
		Person elsewhere = pupil(school, instructorOf(school, false).id(), 0, "en");
		long own = insert("wall_post", Map.of("instructor_id", instructor.id(), "type", "instructor", "is_active", true, "text", "Welcome"));
		long students = wallPost(student.id(), "Hi", true);
		wallPost(student.id(), "Waiting", false);
		wallPost(elsewhere.id(), "Other class", true);
		jdbc.update("INSERT INTO wall_post_reaction (student_id, wall_post_id, reaction) VALUES (?, ?, 'STAR')", student.id(), students);

		JsonNode page = wall("get-wall-posts-by-instructor-id", tokenOf(instructor), page(0, 10, "wall_post_id", "asc"), 200);

		List<Long> ids = page.path("content").findValues("wall_post_id").stream().map(JsonNode::asLong).toList();
		assertThat(ids).containsExactly(own, students);
		assertThat(page.path("content").get(0).path("instructor").path("instructor_id").asLong()).isEqualTo(instructor.id());
		assertThat(page.path("content").get(1).path("student").path("student_id").asLong()).isEqualTo(student.id());
		assertThat(page.path("content").get(1).path("student").path("first_name").asText()).isEqualTo(student.name().replace(" Doe", ""));
		wall("get-wall-posts-by-instructor-id", tokenOf(student), page(0, 10, "wall_post_id", "asc"), 403);
	}

}
