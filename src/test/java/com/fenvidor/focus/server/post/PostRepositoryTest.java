/*
 * Exercises PostRepository against the database of the FocusTest context. Each test tags its
 * titles with a random prefix, so that searches over a database shared with other tests pick out
 * only the rows this test made. The tests check reads after create and update, soft deletion, word
 * search with paging, and random draws. Deletion only sets a flag: a deleted post stays readable
 * by id but drops out of findByIds, searches and random draws.
 */
package com.fenvidor.focus.server.post;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fenvidor.focus.server.FocusTest;
import com.fenvidor.focus.server.post.dto.PostDTO;
import com.fenvidor.focus.server.post.model.PostType;
import com.fenvidor.focus.server.post.repository.PostRepository;

import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.web.server.ResponseStatusException;

class PostRepositoryTest extends FocusTest {

	@Autowired
	private PostRepository postRepository;

	/**
	 * Creates a post whose Spanish title, description and image address are built from the title.
	 * The English duration is 95 and the Spanish duration is null, which the first test reads back
	 * as zero.
	 */
	private PostDTO post(PostType type, String title, String keyWords) {
		return postRepository.create(type, title, title + " es", "About " + title, null, "https://img.example.org/" + title + ".png", null,
				"https://video.example.org/1", null, 95L, null, "<iframe></iframe>", null, keyWords);
	}

	private static long id(PostDTO post) {
		return post.getPost_id();
	}

	/**
	 * Calls findPageByPostTitle with its other filters null and sorts by post_id, so page contents
	 * follow creation order. A null types or amongIds set does not narrow the result, as the
	 * searches below show.
	 */
	private Page<PostDTO> search(String title, Set<String> types, Set<Long> amongIds, int page, int size) {
		return postRepository.findPageByPostTitle(title, types, amongIds, null, null, null, null, null,
				PageRequest.of(page, size, Sort.by("post_id")));
	}

	@Test
	void aPostIsCreatedReadUpdatedAndDeleted() {
		// Eight characters of a random UUID make the tag unique enough that no other row in the
		// database carries it.
		String tag = "T" + UUID.randomUUID().toString().substring(0, 8);
		PostDTO created = post(PostType.VIDEO, "Breathing " + tag, "calm");
		PostDTO other = post(PostType.ARTICLE, "Sleep " + tag, "rest");

		// findById must return the same field values that create returned, compared field by field
		// rather than by equals.
		assertThat(postRepository.findById(id(created))).usingRecursiveComparison().isEqualTo(created);
		assertThat(created.getPost_type()).isEqualTo(PostType.VIDEO);
		assertThat(created.getPost_duration()).isEqualTo(95);
		assertThat(created.getPost_duration_es()).isZero();
		assertThat(created.getoEmbed_html()).isEqualTo("<iframe></iframe>");
		assertThat(created.isDeleted()).isFalse();

		// After the id, the Spanish duration is 30 and the English duration is null. The asserts
		// below show that a null duration reads back as zero after the update.
		PostDTO updated = postRepository.update(id(created), PostType.ARTICLE, "Deep breathing " + tag, null, "New", null, null, null, null, null,
				null, 30L, null, null, "calm,air");
		assertThat(updated.getPost_title()).isEqualTo("Deep breathing " + tag);
		assertThat(updated.getPost_type()).isEqualTo(PostType.ARTICLE);
		assertThat(updated.getPost_duration()).isZero();
		assertThat(updated.getPost_duration_es()).isEqualTo(30);
		// The check allows equality because the update can fall within the same clock tick as the
		// create.
		assertThat(updated.getUpdatedAt()).isAfterOrEqualTo(created.getUpdatedAt());
		assertThat(postRepository.findByIds(Set.of(id(created), id(other)))).extracting(PostDTO::getPost_id)
				.containsExactlyInAnyOrder(id(created), id(other));

		postRepository.deleteByIds(Set.of(id(created)));
		// The deleted row is still found by id with its flag set, while findByIds now skips it.
		assertThat(postRepository.findById(id(created)).isDeleted()).isTrue();
		assertThat(postRepository.findByIds(Set.of(id(created), id(other)))).extracting(PostDTO::getPost_id).containsExactly(id(other));
		// Updating an unknown id is refused with HTTP 409, while findById on the same id returns
		// null instead of throwing.
		assertThatThrownBy(() -> postRepository.update(-1, PostType.VIDEO, "x", null, null, null, null, null, null, null, null, null, null, null, null))
				.isInstanceOfSatisfying(ResponseStatusException.class, e -> assertThat(e.getStatusCode().value()).isEqualTo(409));
		assertThat(postRepository.findById(-1)).isNull();
	}

	@Test
	void pagesByTitleMatchAnyWordOfTheSearchInTitlesOrKeyWordsAmongUndeletedPostsOfTheTypes() {
		String tag = "T" + UUID.randomUUID().toString().substring(0, 8);
		long video = id(post(PostType.VIDEO, "Kites " + tag, null));
		long article = id(post(PostType.ARTICLE, "Rivers", tag + "x"));
		long other = id(post(PostType.VIDEO, "Mountains", "rock"));
		long deleted = id(post(PostType.VIDEO, "Deleted " + tag, null));
		postRepository.deleteByIds(Set.of(deleted));

		Set<Long> mine = Set.of(video, article, other, deleted);

		// "rock, " plus the tag matches any of its words in titles or keywords. Three undeleted
		// posts match, so page 0 of size 2 holds the two lowest ids and page 1 holds the remaining
		// one. The deleted post matches too, but it is never counted.
		Page<PostDTO> first = search("rock, " + tag, null, mine, 0, 2);
		assertThat(first.getTotalElements()).isEqualTo(3);
		assertThat(first.getContent()).extracting(PostDTO::getPost_id).containsExactly(video, article);
		assertThat(search("rock, " + tag, null, mine, 1, 2).getContent()).extracting(PostDTO::getPost_id).containsExactly(other);
		assertThat(search(tag, Set.of("VIDEO"), mine, 0, 10).getContent()).extracting(PostDTO::getPost_id).containsExactly(video);
		// Without amongIds the search spans every post, yet the random tag still limits the result
		// to this test's two live rows.
		assertThat(search(tag, null, null, 0, 10).getContent()).extracting(PostDTO::getPost_id).containsExactly(video, article);

		long song = id(post(PostType.VIDEO, "Canción de cuna", null));
		long monday = id(post(PostType.VIDEO, "Lunes", null));
		// The accented search word matches only the title that contains it.
		assertThat(search("canción", null, Set.of(song, monday), 0, 10).getContent()).extracting(PostDTO::getPost_id).containsExactly(song);
	}

	@Test
	void threeRandomPostsAreDrawnFromTheUndeletedPostsOfTheIds() {
		String tag = "T" + UUID.randomUUID().toString().substring(0, 8);
		Set<Long> ids = Set.of(id(post(PostType.VIDEO, "A " + tag, null)), id(post(PostType.VIDEO, "B " + tag, null)),
				id(post(PostType.ARTICLE, "C " + tag, null)), id(post(PostType.ARTICLE, "D " + tag, null)));
		long deleted = id(post(PostType.VIDEO, "E " + tag, null));
		postRepository.deleteByIds(Set.of(deleted));

		// Four live ids give exactly three distinct picks, all taken from those ids.
		assertThat(postRepository.get3RandomPostByIds(ids)).extracting(PostDTO::getPost_id).hasSize(3).doesNotHaveDuplicates().isSubsetOf(ids);
		// With one deleted id and one live id only the live one comes back, and an empty set
		// yields an empty list.
		assertThat(postRepository.get3RandomPostByIds(Set.of(deleted, ids.iterator().next()))).extracting(PostDTO::getPost_id)
				.containsExactly(ids.iterator().next());
		assertThat(postRepository.get3RandomPostByIds(Set.of())).isEmpty();
	}

}
