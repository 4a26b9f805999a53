package com.fenvidor.focus.server.parent.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Plain columns only, so a Parent read back from a Feign call is complete. account_id is 0 until
 * the parent has a login account.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Parent {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long parent_id;
	private long account_id;
	private long school_id;
	private String first_name;
	private String last_name;
	private String country_code;
	private String phone;
	private String email;
	private String registration_code;
	/**
	 * The organization the parent belongs to, or 0.
	 */
	private long corporate_id;
	private String language;

}
