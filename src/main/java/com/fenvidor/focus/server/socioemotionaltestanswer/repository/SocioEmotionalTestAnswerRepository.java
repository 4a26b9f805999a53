/*
 * Spring Data JPA repository for test answers. It adds one native query that lists the rows of a
 * single test result, in no stated order; a result id with no answers gives an empty list.
 */
package com.fenvidor.focus.server.socioemotionaltestanswer.repository;

import com.fenvidor.focus.server.socioemotionaltestanswer.entity.SocioEmotionalTestAnswer;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface SocioEmotionalTestAnswerRepository extends JpaRepository<SocioEmotionalTestAnswer, Long> {

	/**
	 * The answers of one submitted test.
	 */
	@Query(value = "SELECT * FROM socio_emotional_test_answer WHERE socio_emotional_test_result_id = ?1", nativeQuery = true)
	List<SocioEmotionalTestAnswer> findBySocioEmotionalTestResultId(long socio_emotional_test_result_id);

}
