package com.fenvidor.focus.server.survey.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvidor.focus.server.survey.model.SurveyFor;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * A survey for one kind of user (survey_for). It is due from start_date on: the daily job
 * assigns it then to each user of that kind who has not had it (see SurveyChoice).
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Survey {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long survey_id;
	// Stored by name, so renaming a SurveyFor constant breaks existing rows and the text matched
	// in SurveyChoiceRepository.assignDueSurveys.
	@Enumerated(EnumType.STRING)
	private SurveyFor survey_for;
	private String title;
	private String title_es;
	// Date only. assignDueSurveys compares it with DATE(?2), so the survey is due for the whole of
	// its start day.
	@Temporal(TemporalType.DATE)
	private Date start_date;

}
