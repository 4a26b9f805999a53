package com.fenvidor.focus.server.socioemotionaltestresult.entity;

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
 * One submitted social-emotional test of a student, with its total score. The Criteria queries of
 * SocioEmotionalTestResultServiceImpl filter on the attributes student_id and createdAt.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class SocioEmotionalTestResult {

	// Answers refer to a result by this id, so a result must be inserted before its answers.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long socio_emotional_test_result_id;
	private long student_id;
	private double score;
	// Hibernate stamps this on insert; the date filters compare against this time.
	@CreationTimestamp
	private Date createdAt;

}
