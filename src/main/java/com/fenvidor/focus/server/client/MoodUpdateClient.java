/*
 * Feign client that reads mood updates from this program: one by id, several by ids, or summed
 * into EmotionsByStandards for a set of students. With dismiss404, FeignConfig's decoder turns a
 * 404 into null for the single-object results. For getByIds it gives an empty list instead,
 * because Util.emptyValueOf yields an empty collection for a List type.
 */
package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.data.model.EmotionsByStandards;
import com.fenvidor.focus.server.moodupdate.dto.MoodUpdateDTO;
import com.fenvidor.focus.server.moodupdate.request.GetSelfAwarenessByIdRequest;
import com.fenvidor.focus.server.moodupdate.request.GetSelfAwarenessByIdsRequest;
import com.fenvidor.focus.server.moodupdate.request.GetSelfAwarenessByStudentIdsRequest;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Mood updates, through MoodUpdateController. An update that is not found comes back as null.
 */
@FeignClient(name = "mood-update-service", url = "${base.url}", path = "/api/mood-update", dismiss404 = true)
public interface MoodUpdateClient {
	@PostMapping(value = "/get-by-id")
	MoodUpdateDTO getById(@RequestBody GetSelfAwarenessByIdRequest request);

	@PostMapping(value = "/get-by-ids")
	List<MoodUpdateDTO> getByIds(@RequestBody GetSelfAwarenessByIdsRequest request);

	@PostMapping(value = "/get-self-awareness-by-student-ids-2")
	EmotionsByStandards getSelfAwarenessByStudentIds2(@RequestBody GetSelfAwarenessByStudentIdsRequest request);
}
