package com.fenvidor.focus.server.ethnicity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * An ethnicity a student can have. ethnicity is the English text stored on students
 * (student.ethnicity); sort_index is the order of the dashboard's list.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Ethnicity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long ethnicity_id;
	// Students store this English text, so editing it separates existing students from this row.
	private String ethnicity;
	private String ethnicity_es;
	// The dashboard lists ethnicities by this value, not by id.
	private int sort_index;

}
