/*
 * Gives Spring Data JPA access to MoodUpdateReview rows: the inherited CRUD methods plus a native
 * truncate that clears the table before a review fills it again.
 */
package com.fenvidor.focus.server.moodupdate.repository;

import com.fenvidor.focus.server.moodupdate.entity.MoodUpdateReview;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface MoodUpdateReviewRepository extends JpaRepository<MoodUpdateReview, Long> {

	/**
	 * Empties the table; ids start again at 1.
	 */
	@Modifying
	@Transactional
	@Query(value = "TRUNCATE TABLE mood_update_review", nativeQuery = true)
	void truncateTable();

}
