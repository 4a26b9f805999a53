package com.fenvidor.focus.server.wallpost;

import static org.assertj.core.api.Assertions.assertThat;

import com.fenvidor.focus.server.parent.repository.ParentRepository;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.repository.StudentRepository;
import com.fenvidor.focus.server.wallpost.wrapper.WallPostProfileWrapper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.assertj.core.api.InstanceOfAssertFactories;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;

class WallPostListTest extends WallPostFixtures {

	@Autowired
	private StudentRepository studentRepository;

	@Autowired
	private ParentRepository parentRepository;

	/**
	 * The rows of the page that show these posts, by post id, in page order.
	 */
	@SuppressWarnings("unchecked")
	private static Map<Long, Map<String, Object>> rowsOf(Page<Object> page, Set<Long> ids) {
		Map<Long, Map<String, Object>> rows = new LinkedHashMap<>();
		for (Object row : page) {
			Map<String, Object> wrapper = (Map<String, Object>) row;
			Map<String, Object> post = wallPostOf(wrapper);
			if (ids.contains((Long) post.get("wall_post_id"))) {
				rows.put((Long) post.get("wall_post_id"), wrapper);
			}
		}
		return rows;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> wallPostOf(Map<String, Object> row) {
		return (Map<String, Object>) ((Map<String, Object>) row.get("wallPost")).get("wallPost");
	}

	private Page<Object> childPosts(Person parent) {
		return inRequest(() -> wallPostService.getMyChildPosts(parentRepository.findById(parent.id()).orElseThrow(), 0, 10, "wall_post_id", "asc"));
	}

	private Student entity(Person student) {
		return studentRepository.findByStudentId(student.id());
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

		Map<Long, Map<String, Object>> rows = rowsOf(inRequest(() -> wallPostService.getWallPosts(entity(ben), null, 0, 50, "wall_post_id", "desc")), mine);

		assertThat(rows.keySet()).containsExactly(shared, bens, anas);
		assertThat(wallPostOf(rows.get(anas))).containsEntry("views", 1L).containsEntry("reaction", "STAR")
				.containsEntry("wallPostReactions", Map.of("STAR", 1L));
		assertThat(rows.get(anas).get("student")).asInstanceOf(InstanceOfAssertFactories.MAP)
				.containsEntry("student_id", ana.id()).containsEntry("first_name", ana.name().replace(" Doe", ""));
		assertThat(wallPostOf(rows.get(bens))).containsEntry("views", 0L).containsEntry("reaction", null);
		assertThat(rows.get(shared)).containsKeys("instructor", "post");
		assertThat(row(anas)).containsEntry("views", 1L);
		assertThat(row(bens)).containsEntry("views", 0L);

		assertThat(rowsOf(inRequest(() -> wallPostService.getWallPostsByStudent(entity(ana), 0, 50, "created_at", "desc")), mine).keySet()).containsExactly(anas);
		assertThat(row(anas)).containsEntry("views", 1L);
	}

	@Test
	void aParentSeesTheApprovedPostsOfTheirOwnChildrenOnly() {
		Person parent = parent(corporate("en").id(), "en");
		Person child = pupil(0, 0, parent.id(), "en");
		Person sibling = pupil(0, 0, parent.id(), "en");
		Person stranger = pupil(0, 0, parent(0, "en").id(), "en");
		long first = wallPost(child.id(), "One", true);
		long second = wallPost(sibling.id(), "Two", true);
		long waiting = wallPost(child.id(), "Three", false);
		long other = wallPost(stranger.id(), "Four", true);

		Page<Object> page = childPosts(parent);

		assertThat(rowsOf(page, Set.of(first, second, waiting, other)).keySet()).containsExactly(first, second);
		assertThat(page.getTotalElements()).isEqualTo(2);
		Person childless = parent(0, "en");
		assertThat(childPosts(childless)).isEmpty();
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

		List<WallPostProfileWrapper> page = wallPostService.getWallPostsByInstructorId(instructor.id(), 0, 10, "wall_post_id", "asc").getContent();

		assertThat(page).extracting(w -> w.getWallPost().getWallPost().getWall_post_id()).containsExactly(own, students);
		assertThat(page.get(0).getInstructor().getInstructor_id()).isEqualTo(instructor.id());
		assertThat(page.get(1).getStudent().getStudent_id()).isEqualTo(student.id());
	}

}
