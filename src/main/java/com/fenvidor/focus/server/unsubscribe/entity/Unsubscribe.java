package com.fenvidor.focus.server.unsubscribe.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.CreationTimestamp;

/**
 * An address that gets no more mail of one kind (unsubscribe_type: an UnsubscribeType's numeric
 * value).
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Unsubscribe {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long unsubscribe_id;
	private String email_address;
	// Stored as the UnsubscribeType's numeric value, not its name or ordinal. Changing a value
	// leaves existing rows pointing at the old number.
	private int unsubscribe_type;
	// Filled by Hibernate on insert; the service never sets it.
	@CreationTimestamp
	private Date createdAt;

}
