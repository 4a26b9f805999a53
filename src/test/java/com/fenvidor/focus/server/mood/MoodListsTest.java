/*
 * Reads the mood reference lists through their endpoints with an admin token and checks their
 * order, Spanish texts, links between ids and grouping by grade band. texts and named let
 * assertions work on lists of JSON objects through one field.
 */
package com.fenvidor.focus.server.mood;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.FocusTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MoodListsTest extends FocusTest {

	/**
	 * Keeps the list's order, so containsExactly also checks ordering.
	 */
	private static List<String> texts(JsonNode list, String field) {
		List<String> texts = new ArrayList<>();
		list.forEach(item -> texts.add(item.get(field).asText()));
		return texts;
	}

	/**
	 * Compares as text, so numeric ids are looked up as strings such as "106"; the first match
	 * wins, and a missing name fails with the list.
	 */
	private static JsonNode named(JsonNode list, String field, String name) {
		for (JsonNode item : list) {
			if (item.get(field).asText().equals(name)) {
				return item;
			}
		}
		throw new AssertionError(name + " is not in " + list);
	}

	@Test
	void moodsSubMoodsAndStandardIds() {
		String token = tokenOf(newAccount("admin"));
		JsonNode moods = post("/api/mood/get-all-moods", token, null, JsonNode.class).getBody();
		// The moods come in this fixed order, and the first, Happy, has weight 5.0.
		assertThat(texts(moods, "mood")).containsExactly("Happy", "Calm", "Tired", "Nervous", "Sad", "Angry");
		assertThat(moods.get(0).get("weight").asDouble()).isEqualTo(5.0);

		JsonNode subMoods = post("/api/sub-mood/get-all-sub-moods", token, null, JsonNode.class).getBody();
		assertThat(named(subMoods, "sub_mood", "Scared").get("sub_mood_es").asText()).isEqualTo("Asustado");
		JsonNode subMoodsAndStandards = post("/api/sub-mood-and-standard/get-all", token, null, JsonNode.class).getBody();
		JsonNode panicTarget = named(subMoodsAndStandards, "sub_mood_and_standard_id", "106");
		assertThat(panicTarget.get("mood_id").asLong()).isEqualTo(4);
		assertThat(panicTarget.get("sub_mood_id").asLong()).isEqualTo(9);
		assertThat(named(subMoodsAndStandards, "sub_mood_and_standard_id", "1811").get("top_sub_mood_id").asLong()).isEqualTo(10);

		// Both endpoints return id arrays whose order is not checked.
		assertThat(post("/api/standard/get-3-5-standard-ids", token, null, Long[].class).getBody()).containsExactlyInAnyOrder(4L, 5L, 6L);
		assertThat(post("/api/standard/get-6-12-standard-ids", token, null, Long[].class).getBody())
				.containsExactlyInAnyOrder(7L, 8L, 9L, 10L, 11L, 12L, 13L);
	}

	@Test
	void emotionsWithTheirSubEmotionsByBand() {
		String token = tokenOf(newAccount("admin"));
		JsonNode emotions = post("/api/mood/get-all-emotions-and-sub-emotions", token, null, JsonNode.class).getBody();
		JsonNode nervous = named(emotions, "emotion", "Nervous");
		// Sub-emotions are grouped under _k_2, _3_5 and _6_12, and a sub-emotion of _6_12 may
		// carry its own sub_emotions.
		assertThat(nervous.get("standard_ids")).hasSize(13);
		assertThat(texts(nervous.get("sub_emotions").get("_k_2"), "sub_emotion")).containsExactly("Worried", "Scared");
		assertThat(texts(nervous.get("sub_emotions").get("_3_5"), "sub_emotion")).containsExactly("Worried", "Scared", "Stressed");
		JsonNode stressed = named(nervous.get("sub_emotions").get("_6_12"), "sub_emotion", "Stressed");
		assertThat(texts(stressed.get("sub_emotions"), "sub_emotion")).containsExactly("Overwhelmed", "Under pressure");
		// Seven standard ids, as many as the 6-12 endpoint returns.
		assertThat(stressed.get("standard_ids")).hasSize(7);

		// This endpoint nests the same data one level deeper, first by band, then by emotion.
		JsonNode bands = post("/api/mood/get-all-emotions", token, null, JsonNode.class).getBody();
		JsonNode happyK2 = named(bands.get("_k_2"), "emotion", "Happy");
		assertThat(happyK2.get("standard_ids")).hasSize(3);
		assertThat(texts(happyK2.get("sub_emotions").get("_k_2"), "sub_emotion")).containsExactly("Excited", "Proud");
		// Happy under _k_2 has an empty _6_12 list, while Happy under _6_12 lists Grateful there.
		assertThat(happyK2.get("sub_emotions").get("_6_12")).isEmpty();
		assertThat(texts(named(bands.get("_6_12"), "emotion", "Happy").get("sub_emotions").get("_6_12"), "sub_emotion"))
				.containsExactly("Excited", "Proud", "Grateful");
	}

}
