package com.fenvidor.focus.server.surveychoice.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.CreationTimestamp;

/**
 * A survey assigned to one user: assignee_id is a student_id, instructor_id, school_id or
 * district_id, as the survey's survey_for says. A user has each survey at most once.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class SurveyChoice {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long survey_choice_id;
	private long survey_id;
	// Not tied to one table: which id this is depends on the survey's survey_for.
	private long assignee_id;
	// Hibernate fills this on insert. The native INSERT in assignDueSurveys sets created_at itself
	// with NOW(6).
	@CreationTimestamp
	private Date createdAt;

}
