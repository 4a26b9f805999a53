/*
 * Declares the post store's operations. It creates and updates a post from its separate field
 * values. It reads posts by id, by a set of ids or by type, and pages a title search that can be
 * narrowed by several sets of ids. It also deletes posts and sets one post's oEmbed HTML.
 */
package com.fenvidor.focus.server.post.repository;

import com.fenvidor.focus.server.post.dto.PostDTO;
import com.fenvidor.focus.server.post.model.PostType;

import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Posts of the resource library, read and written with plain SQL (PostRepositoryImpl). Deleting
 * marks posts deleted; every read but findById leaves deleted posts out.
 */
public interface PostRepository {

	/**
	 * Each text field comes as a plain and an _es pair. The durations are Long rather than long,
	 * so either may be passed as null.
	 */
	PostDTO create(PostType post_type, String post_title, String post_title_es, String post_description,
			String post_description_es, String post_cover_image_url, String post_cover_image_url_es, String post_video_url,
			String post_video_url_es, Long post_duration, Long post_duration_es, String oEmbed_html, String oEmbed_html_es,
			String key_words);

	/**
	 * Takes the same fields as create, after the id of the post to change.
	 */
	PostDTO update(long post_id, PostType post_type, String post_title, String post_title_es, String post_description,
			String post_description_es, String post_cover_image_url, String post_cover_image_url_es, String post_video_url,
			String post_video_url_es, Long post_duration, Long post_duration_es, String oEmbed_html, String oEmbed_html_es,
			String key_words);

	PostDTO findById(long id);

	/**
	 * orderBy is a plain string, not a Sort.
	 */
	List<PostDTO> getAllPostByPostTypeOrderByPostId(PostType postType, String orderBy);

	void deleteByIds(Set<Long> ids);

	void deleteAll();

	/**
	 * post_types carries type names as strings rather than PostType values. These are the same
	 * names the post table stores.
	 */
	Page<PostDTO> findPageByPostTitle(String post_title, Set<String> post_types, Set<Long> postIdsByCategoryIds,
			Set<Long> postIdsByContentIds, Set<Long> postIdsByMoodIds, Set<Long> postIdsByStandardIds,
			Set<Long> postIdsByFavorite, Set<Long> last_post_ids, Pageable pageable);

	void updateoEmbed_htmlById(long id, String oEmbed_html);

	List<PostDTO> get3RandomPostByIds(Set<Long> ids);

	/**
	 * postType is a type name string, as the post table stores it, not a PostType.
	 */
	List<PostDTO> findByIdsAndPostType(Set<Long> postIds, String postType);

	List<PostDTO> findByIds(Set<Long> ids);

}
