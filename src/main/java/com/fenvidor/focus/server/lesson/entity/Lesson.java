package com.fenvidor.focus.server.lesson.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * A video lesson. Watching one is an activity of type 2 whose entity_id is the lesson's id;
 * guide_post_text is the lesson's title as the dashboard shows it.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Lesson {

	// Assigned by the database on insert; 0 on a Lesson not yet saved.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long lesson_id;
	private String guide_post_text;

}
