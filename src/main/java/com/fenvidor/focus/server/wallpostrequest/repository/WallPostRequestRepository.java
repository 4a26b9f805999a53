/*
 * Accesses wall_post_request, the review requests for students' posts. It looks up one request by
 * id and bulk-updates the reviewers of requests by post id. The bulk update goes straight to the
 * database, so WallPostRequest entities already loaded in the persistence context keep their old
 * instructor_id and parent_id.
 */
package com.fenvidor.focus.server.wallpostrequest.repository;

import com.fenvidor.focus.server.wallpostrequest.entity.WallPostRequest;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface WallPostRequestRepository extends JpaRepository<WallPostRequest, Long> {

	/**
	 * Returns null, not an Optional as findById does, when no row has this id.
	 */
	@Query(value = "SELECT * FROM wall_post_request WHERE wall_post_request_id = ?1", nativeQuery = true)
	WallPostRequest findByWallPostRequestId(long wall_post_request_id);

	/**
	 * Gives the requests of these posts (the list must not be empty) to this instructor and parent.
	 */
	@Modifying
	@Transactional
	@Query(value = "UPDATE wall_post_request SET instructor_id = ?1, parent_id = ?2 WHERE wall_post_id IN (?3)", nativeQuery = true)
	void updateInstructorIdAndParentIdByWallPostIds(long instructor_id, long parent_id, List<Long> wall_post_ids);

}
