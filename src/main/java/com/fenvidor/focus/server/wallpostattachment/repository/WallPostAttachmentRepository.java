package com.fenvidor.focus.server.wallpostattachment.repository;

import com.fenvidor.focus.server.wallpostattachment.entity.WallPostAttachment;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * findByWallPost orders by the identity key, which grows with each insert, so the order is the
 * order the attachments were added.
 */
@Repository
public interface WallPostAttachmentRepository extends JpaRepository<WallPostAttachment, Long> {

	/**
	 * The attachments of the post with this id, in the order they were added.
	 */
	@Query(value = "SELECT * FROM wall_post_attachment WHERE wall_post_id = ?1 ORDER BY wall_post_attachment_id", nativeQuery = true)
	List<WallPostAttachment> findByWallPost(Long wall_post_id);

}
