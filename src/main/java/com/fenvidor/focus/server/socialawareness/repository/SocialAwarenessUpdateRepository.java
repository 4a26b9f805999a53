/*
 * Spring Data JPA repository for SocialAwarenessUpdate rows keyed by a Long id. The paged query is
 * JPQL, so a Pageable's sort can name entity properties. The others are native SQL over the
 * social_awareness_update table, so they name columns directly. Their rows map back through the
 * entity, or come as raw Object[] rows for the text list.
 */
package com.fenvidor.focus.server.socialawareness.repository;

import com.fenvidor.focus.server.socialawareness.entity.SocialAwarenessUpdate;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface SocialAwarenessUpdateRepository extends JpaRepository<SocialAwarenessUpdate, Long> {

	/**
	 * JPQL, so the page's sort names entity properties (createdAt).
	 */
	@Query("SELECT u FROM SocialAwarenessUpdate u WHERE u.student_id = ?1")
	Page<SocialAwarenessUpdate> findByStudentId(long student_id, Pageable pageable);

	/**
	 * Native lookup by primary key. When no row matches, Spring Data returns null here rather than
	 * the empty Optional of the inherited findById.
	 */
	@Query(value = "SELECT * FROM social_awareness_update WHERE social_awareness_update_id = ?1", nativeQuery = true)
	SocialAwarenessUpdate findBySocialAwarenessUpdateId(long social_awareness_update_id);

	/**
	 * Each distinct [text, text_es] pair, in data set order.
	 */
	@Query(value = "SELECT text, text_es FROM social_awareness_update GROUP BY data_set_id, text, text_es ORDER BY data_set_id ASC", nativeQuery = true)
	List<Object[]> getTextListOrderByDataSetId();

	/**
	 * fromDate and toDate are days such as 2024-05-01; both days are included.
	 */
	@Query(value = "SELECT * FROM social_awareness_update WHERE student_id = ?1 AND DATE(created_at) BETWEEN ?2 AND ?3 ORDER BY created_at ASC", nativeQuery = true)
	List<SocialAwarenessUpdate> findByStudentIdAndBetweenFromDateAndEndDate(Long student_id, String fromDate, String toDate);

}
