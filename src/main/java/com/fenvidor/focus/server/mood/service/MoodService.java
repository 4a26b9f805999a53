package com.fenvidor.focus.server.mood.service;

import com.fenvidor.focus.server.data.model.EmotionCountAndAverage;
import com.fenvidor.focus.server.data.model.EmotionsByStandards;
import com.fenvidor.focus.server.mood.dto.MoodDTO;

import java.util.List;

/**
 * getAllEmotions gives each band its own emotion objects. getAllEmotionsAndSubEmotions keeps one
 * per mood holding all three bands.
 */
public interface MoodService {

	/**
	 * All moods in their sort order.
	 */
	List<MoodDTO> getAllMoods();

	/**
	 * Every mood with its sub moods in each standard band, counts and averages 0, ready to be
	 * counted. The emotions' standard_ids are all standards.
	 */
	List<EmotionCountAndAverage> getAllEmotionsAndSubEmotions();

	/**
	 * Every mood once in each standard band, with that band's standards and sub moods, counts and
	 * averages 0.
	 */
	EmotionsByStandards getAllEmotions();

}
