package com.fenvidor.focus.server.corporate.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * An organization that parents belong to (Parent.corporate_id). Plain columns only, so a Corporate
 * read back from a Feign call is complete.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Corporate {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long corporate_id;
	// The account the corporate signs in with; corporate notifications are pushed to it.
	private long account_id;
	private String language;
	private boolean active;
	private boolean deleted;
	/**
	 * Empty while the corporate runs on its free trial (free_trial rows of type CORPORATE).
	 */
	private String license_key;
	// Counts as the renewal date only while license_key is set (CorporateService.getRenewalDate).
	private Date licence_key_expiry_date;
	private long number_of_youth;

}
