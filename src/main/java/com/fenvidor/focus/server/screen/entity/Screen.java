package com.fenvidor.focus.server.screen.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * A screen of the program. A use of a screen is an activity of type 3 whose entity_id is the
 * screen's id.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Screen {

	// Activities of type 3 point to this id through entity_id, so a screen's id must not change.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long screen_id;
	private String name;
	private String name_es;

}
