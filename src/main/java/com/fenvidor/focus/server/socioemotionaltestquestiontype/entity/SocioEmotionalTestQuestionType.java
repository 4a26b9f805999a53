package com.fenvidor.focus.server.socioemotionaltestquestiontype.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * A kind of social-emotional test question (one strand of the test), in English and Spanish. A
 * dashboard request's socio_emotional_test_question_type_id names one.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class SocioEmotionalTestQuestionType {

	// Questions point here by this id, so renumbering a kind cuts them off from it.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long socio_emotional_test_question_type_id;
	private String name;
	private String name_es;

}
