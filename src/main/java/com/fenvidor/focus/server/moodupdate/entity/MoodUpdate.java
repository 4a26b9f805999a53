package com.fenvidor.focus.server.moodupdate.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * A mood a student reported, with the sub mood and the level of focus. Also the body of
 * /api/mood-update/create. Rows are written by MoodUpdateRepositoryImpl (JDBC); JPA only reads
 * them.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class MoodUpdate {

	// The database assigns the id (IDENTITY), which matters because JPA never inserts these rows.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long mood_update_id;
	// Plain ids, not mapped relations, so reading a row loads nothing else with it.
	private long student_id;
	/**
	 * The student's standard when the update was made.
	 */
	private long standard_id;
	private long mood_id;
	private String text;
	private String text_es;
	/**
	 * The mood's weight.
	 */
	private double score;
	private float level_of_focus;
	/**
	 * 0 when no sub mood was chosen.
	 */
	private long sub_mood_id;
	private String sub_mood_text;
	private String sub_mood_text_es;
	/**
	 * The name of a PVState.
	 */
	private String pv_state;
	private Date createdAt;

}
