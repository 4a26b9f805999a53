package com.fenvidor.focus.server.socioemotionaltestquestionoption.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * An answer option of the social-emotional test, shared by every question. weight is what choosing
 * it scores on a plain question, reverse_weight on a reversed one.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class SocioEmotionalTestQuestionOption {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long socio_emotional_test_question_option_id;
	private String option_text;
	private String option_text_es;
	// Any question may be reversed, so every option needs both weight and reverse_weight set.
	private int weight;
	private int reverse_weight;

}
