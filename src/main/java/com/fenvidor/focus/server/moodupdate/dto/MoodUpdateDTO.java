package com.fenvidor.focus.server.moodupdate.dto;

import com.fenvidor.focus.server.pvstate.model.PVState;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A row of mood_update. The three image paths are only filled in the pages of a student's updates.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MoodUpdateDTO {
	private long mood_update_id;
	private long student_id;
	private long standard_id;
	private long mood_id;
	private String text;
	private String text_es;
	/**
	 * 0 means no sub mood was chosen, as in the entity.
	 */
	private long sub_mood_id;
	private String sub_mood_text;
	private String sub_mood_text_es;
	private float level_of_focus;
	/**
	 * The PVState itself here, while the entity stores its name as a string.
	 */
	private PVState pv_state;
	private double score;
	private Date createdAt;
	private String image_elementary;
	private String image_others;
	private String animated_image;
}
