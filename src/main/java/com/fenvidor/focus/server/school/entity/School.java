package com.fenvidor.focus.server.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * account_id is the school's own login account.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class School {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long school_id;
	private String school_name;
	private long account_id;

}
