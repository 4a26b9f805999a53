/*
 * Looks up wall post reactions with native SQL: either one student's reaction to one post as an
 * entity, or all the reactions of a post as lightweight views.
 */
package com.fenvidor.focus.server.wallpostreaction.repository;

import com.fenvidor.focus.server.wallpostreaction.entity.WallPostReaction;
import com.fenvidor.focus.server.wallpostreaction.view.WallPostReactionView;

import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface WallPostReactionRepository extends JpaRepository<WallPostReaction, Long> {

	/**
	 * LIMIT 1 yields a single row even if duplicates exist; null is returned when the student has
	 * no reaction to the post.
	 */
	@Query(value = "SELECT * FROM wall_post_reaction WHERE student_id = ?1 AND wall_post_id = ?2 LIMIT 1", nativeQuery = true)
	WallPostReaction findByStudentIdAndWallPostId(long student_id, long wall_post_id);

	/**
	 * Selects only the columns the view needs. They map to the getters by name, so student_id
	 * feeds getStudent_id.
	 */
	@Query(value = "SELECT wall_post_reaction_id, reaction, student_id FROM wall_post_reaction WHERE wall_post_id = ?1", nativeQuery = true)
	Set<WallPostReactionView> findWallPostReactionViewByWallPostId(long wall_post_id);

}
