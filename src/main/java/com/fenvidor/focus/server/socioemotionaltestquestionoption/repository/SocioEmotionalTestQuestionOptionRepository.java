/*
 * Spring Data JPA repository for answer options, keyed by Long id, with only the inherited CRUD
 * methods.
 */
package com.fenvidor.focus.server.socioemotionaltestquestionoption.repository;

import com.fenvidor.focus.server.socioemotionaltestquestionoption.entity.SocioEmotionalTestQuestionOption;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SocioEmotionalTestQuestionOptionRepository extends JpaRepository<SocioEmotionalTestQuestionOption, Long> {

}
