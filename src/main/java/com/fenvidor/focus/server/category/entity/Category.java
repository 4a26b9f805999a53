package com.fenvidor.focus.server.category.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * The group a data set's answer falls in, such as "Growing"; each data_set row names one by
 * category_id.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Category {

	// A primitive long id: 0 before insert, then the IDENTITY value assigned by the database.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long category_id;
	private String category_name;
	private String category_name_es;

}
