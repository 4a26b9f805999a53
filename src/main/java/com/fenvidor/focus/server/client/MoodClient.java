package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.data.model.EmotionCountAndAverage;
import com.fenvidor.focus.server.data.model.EmotionsByStandards;
import com.fenvidor.focus.server.mood.dto.MoodDTO;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;

/**
 * Moods and their sub moods, through MoodController.
 */
@FeignClient(name = "mood-service", url = "${base.url}", path = "/api/mood")
public interface MoodClient {
	/**
	 * There is no dismiss404, so any error status throws a FeignException. This overload forwards
	 * the current request's Authorization; on a thread holding none, the call goes out without
	 * one.
	 */
	@PostMapping(value = "/get-all-moods")
	List<MoodDTO> getAllMoods();

	/**
	 * Same endpoint as the overload above; this one sends the given token as the Authorization
	 * header.
	 */
	@PostMapping(value = "/get-all-moods")
	List<MoodDTO> getAllMoods(@RequestHeader(value = "Authorization") String token);

	@PostMapping(value = "/get-all-emotions-and-sub-emotions")
	List<EmotionCountAndAverage> getAllEmotionsAndSubEmotions();

	@PostMapping(value = "/get-all-emotions")
	EmotionsByStandards getAllEmotions();
}
