package com.fenvidor.focus.server.mood.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A mood a student can choose. weight is the score a mood update of this mood gets; the images are
 * file names under /images/images_elementary, /images/images_others and /images/mood_gifs.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MoodDTO {
	private long mood_id;
	private String mood;
	private String mood_es;
	/**
	 * Read with getDouble, so a NULL weight becomes 0.0.
	 */
	private double weight;
	/**
	 * Listings order by this, with mood_id breaking ties.
	 */
	private int sort_index;
	private String images_elementary;
	private String images_others;
	private String animated_image;
}
