package com.fenvidor.focus.server.moodupdate.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * A proposed correction of one mood update: the update as it is, the student's name and standard,
 * and, in the need_to_update fields, the mood and sub mood it should be moved to (from
 * from_standard_id). The table is rebuilt by each review.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class MoodUpdateReview {

	// Ids restart at 1 after truncateTable, so an id from an earlier review may name a different
	// row now.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long mood_update_review_id;
	// The MoodUpdate this row reviews, held as a plain id with no mapped relation.
	private long mood_update_id;
	private long mood_id;
	private String text;
	private double score;
	private long sub_mood_id;
	private String sub_mood_text;
	private long student_id;
	private String first_name;
	private String last_name;
	private long standard_id;
	private long assessment_id;
	private long from_standard_id;
	private long need_to_update_mood_id;
	private String need_to_update_text;
	private String need_to_update_text_es;
	// No level_of_focus or pv_state is proposed; only mood, sub mood, texts and score.
	private double need_to_update_score;
	private long need_to_update_sub_mood_id;
	private String need_to_update_sub_mood_text;
	private String need_to_update_sub_mood_text_es;

}
