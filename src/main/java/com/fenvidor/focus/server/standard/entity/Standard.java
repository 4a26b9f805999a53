package com.fenvidor.focus.server.standard.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvidor.focus.server.grade.entity.Grade;

import jakarta.persistence.Entity;
import jakarta.persistence.ForeignKey;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;

/**
 * A school year such as "Grade 4", reached from Student.standard and Instructor.standards.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Standard {

	// Primitive id: an unsaved Standard has 0, and the database's identity column assigns the real
	// id on insert.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long standard_id;
	// findByStandardName matches this exactly, and Clever's "K" and number forms are mapped to
	// these names.
	private String standard_name;

	/**
	 * Loaded with the standard, so a detached Standard still carries its grade.
	 */
	@ManyToOne(targetEntity = Grade.class)
	@JoinColumn(nullable = true, name = "grade_id", foreignKey = @ForeignKey(name = "none"))
	private Grade grade;

}
