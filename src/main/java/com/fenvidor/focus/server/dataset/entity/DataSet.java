package com.fenvidor.focus.server.dataset.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvidor.focus.server.dataset.model.AssessmentChildCategory;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

/**
 * One answer a student can pick in a skill update, with its score. Relationship-skills answers
 * also name the part of the update they belong to (assessment_child_category); the skill itself
 * is the table's assessment_category column, which only the repository's SQL reads.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class DataSet {

	// IDENTITY: the database assigns the id on insert.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long data_set_id;
	// Stored as the constant's name, so renaming a constant stops existing rows from reading back;
	// reordering does not.
	@Enumerated(EnumType.STRING)
	private AssessmentChildCategory assessment_child_category;
	private String text_to_display;
	private String text_to_display_es;
	private double score;
	private String color;
	/**
	 * File name of the picture, or null.
	 */
	private String image_name;
	// The category the data set belongs to; only the id is kept, not a loaded Category.
	private long category_id;
	/**
	 * The picture's address, filled by DataSetService.addDataSetImages.
	 */
	@Transient
	private String image;

}
