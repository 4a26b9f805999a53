/*
 * Carries the social-emotional test's questions and answer options as two separate lists in one
 * object, built with Lombok's builder. Nothing in this class ties an option to its question.
 */
package com.fenvidor.focus.server.test.wrapper;

import com.fenvidor.focus.server.socioemotionaltestquestion.entity.SocioEmotionalTestQuestion;
import com.fenvidor.focus.server.socioemotionaltestquestionoption.entity.SocioEmotionalTestQuestionOption;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Questions of the social-emotional test with the answer options, for scoring answers.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SocioEmotionalTestDataWrapper {
	private List<SocioEmotionalTestQuestion> questions;
	private List<SocioEmotionalTestQuestionOption> options;
}
