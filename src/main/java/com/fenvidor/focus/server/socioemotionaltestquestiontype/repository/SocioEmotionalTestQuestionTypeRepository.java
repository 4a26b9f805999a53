/*
 * Spring Data JPA repository for question types. It adds a native query that returns every type
 * ordered by id, unlike the inherited findAll, which promises no order.
 */
package com.fenvidor.focus.server.socioemotionaltestquestiontype.repository;

import com.fenvidor.focus.server.socioemotionaltestquestiontype.entity.SocioEmotionalTestQuestionType;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface SocioEmotionalTestQuestionTypeRepository extends JpaRepository<SocioEmotionalTestQuestionType, Long> {

	@Query(value = "SELECT * FROM socio_emotional_test_question_type ORDER BY socio_emotional_test_question_type_id", nativeQuery = true)
	List<SocioEmotionalTestQuestionType> findAllOrderBySocioEmotionalTestQuestionTypeId();

}
