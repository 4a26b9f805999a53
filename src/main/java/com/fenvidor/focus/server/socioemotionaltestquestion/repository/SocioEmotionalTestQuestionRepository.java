/*
 * Spring Data JPA repository for test questions. It adds a native query that lists one question
 * type's questions ordered by id, so callers get a stable order; an unknown type id yields an
 * empty list.
 */
package com.fenvidor.focus.server.socioemotionaltestquestion.repository;

import com.fenvidor.focus.server.socioemotionaltestquestion.entity.SocioEmotionalTestQuestion;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface SocioEmotionalTestQuestionRepository extends JpaRepository<SocioEmotionalTestQuestion, Long> {

	/**
	 * The questions of this kind, by id.
	 */
	@Query(value = "SELECT * FROM socio_emotional_test_question WHERE socio_emotional_test_question_type_id = ?1 ORDER BY socio_emotional_test_question_id", nativeQuery = true)
	List<SocioEmotionalTestQuestion> findBySocioEmotionalTestQuestionTypeId(Long socio_emotional_test_question_type_id);

}
