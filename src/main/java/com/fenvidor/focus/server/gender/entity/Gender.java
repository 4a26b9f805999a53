package com.fenvidor.focus.server.gender.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * A gender a student can have. gender is the English text stored on students (student.gender);
 * sort_index is the order of the dashboard's list.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Gender {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long gender_id;
	// Must equal the text stored in student.gender. Changing it here does not change the students'
	// stored values.
	private String gender;
	private String gender_es;
	// Rows with equal values here are ordered by gender_id.
	private int sort_index;

}
