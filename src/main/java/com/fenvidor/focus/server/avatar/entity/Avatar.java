/*
 * JPA entity for an avatar row with a database-generated identity key; the ignored properties keep
 * Hibernate proxy internals out of JSON when a lazily loaded avatar is serialized.
 */
package com.fenvidor.focus.server.avatar.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Avatar {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long avatar_id;
	private String avatar_name;
	private String preview_url;

}
