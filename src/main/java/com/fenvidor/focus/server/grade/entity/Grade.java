package com.fenvidor.focus.server.grade.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * A band of school years (for example grades 3 to 5). Each Standard belongs to one grade.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Grade {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long grade_id;
	// GradeRepository.findByGradeName matches this text exactly and takes the lowest id when names
	// repeat.
	private String grade_name;
	private String grade_name_es;

}
