package com.fenvidor.focus.server.wallpost.repository;

import com.fenvidor.focus.server.wallpost.entity.WallPost;
import com.fenvidor.focus.server.wallpost.view.WallPostView;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Active posts are those approved and not deleted (is_active = 1 AND is_deleted = 0). The pages are
 * sorted by the Pageable's property, which must be a column of wall_post (e.g. created_at).
 */
@Repository
public interface WallPostRepository extends JpaRepository<WallPost, Long> {

	/**
	 * The aliases let WallPostView's getIsActive and getIsDeleted find their columns. The other
	 * columns keep the snake_case names the view's getters use. The trailing space lets "WHERE" be
	 * appended directly.
	 */
	String SELECT_VIEW = "SELECT wall_post_id, student_id, instructor_id, post_id, streak_id, text, type, title, title_es, "
			+ "description, description_es, image, wow_message, wow_message_es, wall_post_type, "
			+ "is_active AS isActive, is_deleted AS isDeleted, likes, views, approved_date, deleted_date, created_at "
			+ "FROM wall_post ";

	/**
	 * Each listing query and its count query share this, so the page total counts exactly the rows
	 * listed.
	 */
	String ACTIVE = "is_active = 1 AND is_deleted = 0";

	@Query(value = SELECT_VIEW + "WHERE " + ACTIVE,
			countQuery = "SELECT COUNT(*) FROM wall_post WHERE " + ACTIVE,
			nativeQuery = true)
	Page<WallPostView> findAllActive(Pageable pageable);

	/**
	 * The active posts created at fromDate or later.
	 */
	@Query(value = SELECT_VIEW + "WHERE " + ACTIVE + " AND created_at >= ?1 ORDER BY created_at DESC", nativeQuery = true)
	List<WallPostView> findAllActive(Date fromDate);

	/**
	 * The active posts of these students; an empty page when no student is given.
	 */
	default Page<WallPostView> findAllActiveByStudentIds(Set<Long> student_ids, Pageable pageable) {
		// An IN over an empty list is not valid SQL, so the query is skipped and an empty page is
		// returned.
		if (student_ids == null || student_ids.isEmpty()) {
			return Page.empty(pageable);
		}
		return findAllActiveByStudentIdIn(student_ids, pageable);
	}

	/**
	 * Call this through findAllActiveByStudentIds so that an empty set never reaches IN ().
	 */
	@Query(value = SELECT_VIEW + "WHERE " + ACTIVE + " AND student_id IN (?1)",
			countQuery = "SELECT COUNT(*) FROM wall_post WHERE " + ACTIVE + " AND student_id IN (?1)",
			nativeQuery = true)
	Page<WallPostView> findAllActiveByStudentIdIn(Set<Long> student_ids, Pageable pageable);

	@Query(value = SELECT_VIEW + "WHERE " + ACTIVE + " AND student_id = ?1",
			countQuery = "SELECT COUNT(*) FROM wall_post WHERE " + ACTIVE + " AND student_id = ?1",
			nativeQuery = true)
	Page<WallPostView> findAllActiveByStudentId(long student_id, Pageable pageable);

	/**
	 * The active posts the instructor wrote and those of the instructor's students.
	 */
	@Query(value = "SELECT * FROM wall_post WHERE " + ACTIVE
			+ " AND (instructor_id = ?1 OR student_id IN (SELECT s.student_id FROM student s WHERE s.instructor_id = ?1))",
			countQuery = "SELECT COUNT(*) FROM wall_post WHERE " + ACTIVE
					+ " AND (instructor_id = ?1 OR student_id IN (SELECT s.student_id FROM student s WHERE s.instructor_id = ?1))",
			nativeQuery = true)
	Page<WallPost> findAllActiveByInstructorId(long instructor_id, Pageable pageable);

	/**
	 * Sets views to the given total; it does not add one. The update bypasses entities already
	 * loaded in the persistence context, so read the post again to see the new count.
	 */
	@Modifying
	@Transactional
	@Query(value = "UPDATE wall_post SET views = ?1 WHERE wall_post_id = ?2", nativeQuery = true)
	void updateView(long views, long wall_post_id);

	/**
	 * Null when no row has this id.
	 */
	@Query(value = "SELECT * FROM wall_post WHERE wall_post_id = ?1", nativeQuery = true)
	WallPost findByWallPostId(long wall_post_id);

	/**
	 * The highest wall_post_id, or 0 when there is no post.
	 */
	@Query(value = "SELECT COALESCE(MAX(wall_post_id), 0) FROM wall_post", nativeQuery = true)
	long getLastRecordId();

	/**
	 * Includes deleted and unreviewed posts.
	 */
	@Query(value = "SELECT wall_post_id FROM wall_post WHERE student_id = ?1", nativeQuery = true)
	List<Long> findWallPostIdsByStudentId(long student_id);

	/**
	 * The posts with these ids (the list must not be empty).
	 */
	@Query(value = "SELECT * FROM wall_post WHERE wall_post_id IN (?1)", nativeQuery = true)
	List<WallPost> findAllWallPostIds(List<Long> wall_post_ids);

	/**
	 * Ties on deleted_date go to the higher id, so one row is returned. Null when the student has
	 * no deleted post.
	 */
	@Query(value = "SELECT * FROM wall_post WHERE student_id = ?1 AND is_deleted = 1 "
			+ "ORDER BY deleted_date DESC, wall_post_id DESC LIMIT 1", nativeQuery = true)
	WallPost findMostRecentDeletedPostByStudentId(long student_id);

	/**
	 * Any state, including deleted and pending posts. Ties on created_at go to the higher id. Null
	 * when the student has no post.
	 */
	@Query(value = "SELECT * FROM wall_post WHERE student_id = ?1 ORDER BY created_at DESC, wall_post_id DESC LIMIT 1", nativeQuery = true)
	WallPost findLastWallPostByStudentId(long student_id);

}
