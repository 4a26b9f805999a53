/*
 * Reads a student's restriction row for WallPostRestrictionServiceImpl through a native SQL query
 * on student_id.
 */
package com.fenvidor.focus.server.wallpostrestriction.repository;

import com.fenvidor.focus.server.wallpostrestriction.entity.WallPostRestriction;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface WallPostRestrictionRepository extends JpaRepository<WallPostRestriction, Long> {

	/**
	 * Returns a single entity, giving null when the student has no row; both service methods check
	 * for that null.
	 */
	@Query(value = "SELECT * FROM wall_post_restriction WHERE student_id = ?1", nativeQuery = true)
	WallPostRestriction findByStudentId(long student_id);

}
