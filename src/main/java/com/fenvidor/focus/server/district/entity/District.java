package com.fenvidor.focus.server.district.entity;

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
 * A large organization. account_id is its own login account; a district without a licence key
 * runs on its free trial (free_trial rows of type LARGE_ORGANIZATION).
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class District {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long district_id;
	private String district_name;
	private String clever_id;
	private long account_id;
	private boolean active;
	private boolean deleted;
	// license_key and licence_key_* are spelled differently; each field maps to its own column
	// name.
	private String license_key;
	private Date licence_key_added_date;
	private Date licence_key_expiry_date;
	private String city;
	private String state;
	private long number_of_youth;
	// Stored by name, so renaming a FocusOn constant stops existing rows from reading back.
	@Enumerated(EnumType.STRING)
	private FocusOn focus_on;
	// Hibernate sets this when the row is inserted.
	@CreationTimestamp
	private Date createdAt;

}
