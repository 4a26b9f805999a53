/*
 * REST endpoints under api/mood that return MoodService results unchanged with status 200. Each is
 * a POST that reads no request body, so every caller gets the same catalogue.
 */
package com.fenvidor.focus.server.mood.controller;

import com.fenvidor.focus.server.data.model.EmotionCountAndAverage;
import com.fenvidor.focus.server.data.model.EmotionsByStandards;
import com.fenvidor.focus.server.mood.dto.MoodDTO;
import com.fenvidor.focus.server.mood.service.MoodService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The endpoints MoodClient calls.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/mood")
public class MoodController {

	@Autowired
	private MoodService moodService;

	@PostMapping("/get-all-moods")
	public ResponseEntity<List<MoodDTO>> getAllMoods() {
		// Moods come back in sort_index order, with mood_id breaking ties.
		return new ResponseEntity<>(moodService.getAllMoods(), HttpStatus.OK);
	}

	@PostMapping("/get-all-emotions-and-sub-emotions")
	public ResponseEntity<List<EmotionCountAndAverage>> getAllEmotionsAndSubEmotions() {
		// Each mood appears once as a flat entry, with the sub moods of all three bands held
		// inside its sub_emotions.
		return new ResponseEntity<>(moodService.getAllEmotionsAndSubEmotions(), HttpStatus.OK);
	}

	@PostMapping("/get-all-emotions")
	public ResponseEntity<EmotionsByStandards> getAllEmotions() {
		// Each mood appears once per band, so n moods give n entries in each of _k_2, _3_5 and
		// _6_12.
		return new ResponseEntity<>(moodService.getAllEmotions(), HttpStatus.OK);
	}

}
