/*
 * JPA entity that links one submitted test, one question and the chosen option by their ids alone,
 * with no mapped relations.
 */
package com.fenvidor.focus.server.socioemotionaltestanswer.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * The option a student chose for one question of one submitted test (socio_emotional_test_result).
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class SocioEmotionalTestAnswer {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long socio_emotional_test_answer_id;
	// The key SocioEmotionalTestAnswerRepository groups one test's answers by.
	private long socio_emotional_test_result_id;
	private long socio_emotional_test_question_id;
	// The option alone does not fix the score: options are shared, so the question's reversed flag
	// picks weight or reverse_weight.
	private long socio_emotional_test_question_option_id;

}
