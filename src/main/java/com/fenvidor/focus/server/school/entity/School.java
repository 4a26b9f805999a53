package com.fenvidor.focus.server.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvidor.focus.server.freetrial.model.FocusOn;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.CreationTimestamp;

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
	private String address;
	/**
	 * The school's id in Clever; null or empty when the school is not linked to Clever.
	 */
	private String clever_id;
	/**
	 * The district the school belongs to, or 0 for a school on its own.
	 */
	private long district_id;
	private String registration_code;
	private String license_key;
	private Date licence_key_added_date;
	private Date licence_key_expiry_date;
	// New schools start active, with wall posts and journal enabled; the field initializers set
	// these defaults.
	private boolean active = true;
	private boolean deleted;
	private long number_of_youth;
	// Saved as the constant's name, so renaming a FocusOn constant breaks rows already stored.
	@Enumerated(EnumType.STRING)
	private FocusOn focus_on;
	private boolean enable_wow = true;
	private boolean enable_journal = true;
	private boolean auto_approve_wall_posts;
	/**
	 * While true, the section sync that an instructor's or student's Clever sync starts is
	 * skipped for this school.
	 */
	private boolean sync_progressed;
	// Set by Hibernate when the row is inserted.
	@CreationTimestamp
	private Date createdAt;

}
