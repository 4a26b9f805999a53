package com.fenvidor.focus.server.socioemotionaltestquestion.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * A question of the social-emotional test, of one kind (socio_emotional_test_question_type_id).
 * An answer to a reversed question scores the chosen option's reverse_weight instead of its weight.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class SocioEmotionalTestQuestion {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long socio_emotional_test_question_id;
	// Plain id of the question's kind. A null type id in the repository query matches no question.
	private long socio_emotional_test_question_type_id;
	private String question;
	private String question_es;
	// A plain boolean, so it reads false when a JSON body leaves it out.
	private boolean reversed;

}
