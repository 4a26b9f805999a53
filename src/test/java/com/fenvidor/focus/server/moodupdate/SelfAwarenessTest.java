/*
 * Seeds eight mood updates for three students before each test, then checks two counting paths
 * over students a and b only. The HTTP endpoint counts each emotion over all the chosen updates in
 * the window and nests sub-emotion counts by standard band. The client method splits the result
 * into bands, each averaged over that band's own updates. Averages are percentages of the level
 * above, rounded to two places: in a 10-day window there are 6 updates, so Happy at 3 is 50.0 and
 * Nervous at 2 is 33.33.
 */
package com.fenvidor.focus.server.moodupdate;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.client.MoodUpdateClient;
import com.fenvidor.focus.server.data.model.EmotionCountAndAverage;
import com.fenvidor.focus.server.data.model.EmotionsByStandards;
import com.fenvidor.focus.server.data.model.SubEmotionCountAndAverage;
import com.fenvidor.focus.server.moodupdate.request.GetSelfAwarenessByStudentIdsRequest;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Emotion counts and averages of mood updates, over all standards and by standard band. Student a
 * is in kindergarten to grade 2, b in grades 6 to 12; c's updates are not asked for.
 */
class SelfAwarenessTest extends MoodFixtures {

	@Autowired
	private MoodUpdateClient moodUpdateClient;

	private long a;
	private long b;
	private String token;

	@BeforeEach
	void updatesOverSeveralDays() {
		a = newStudent(2);
		b = newStudent(8);
		long c = newStudent(2);
		// Student a's Excited update at 20 days ago falls outside the 10-day window, and c's
		// Lonely is never asked for, so Sad counts 1 of 6, which is 16.67.
		moodUpdate(a, 2, 1, "Happy", 1, "Excited", 3);
		moodUpdate(a, 2, 1, "Happy", 2, "Proud", 2);
		moodUpdate(a, 2, 5, "Sad", 13, "Lonely", 1);
		moodUpdate(a, 2, 1, "Happy", 1, "Excited", 20);
		moodUpdate(b, 8, 1, "Happy", 3, "Grateful", 2);
		moodUpdate(b, 8, 4, "Nervous", 11, "Overwhelmed", 1);
		moodUpdate(b, 8, 4, "Nervous", 12, "Under pressure", 0);
		moodUpdate(c, 2, 5, "Sad", 13, "Lonely", 1);
		token = tokenOf(newAccount("admin"));
	}

	/**
	 * Dates travel as epoch milliseconds. The end is pushed one second later so that updates
	 * stamped at daysAgo(0) still fall inside the window.
	 */
	private JsonNode ask(String path, List<Long> student_ids, int fromDaysAgo, int toDaysAgo) {
		return post("/api/mood-update/" + path, token, Map.of("student_ids", student_ids,
				"fromDate", daysAgo(fromDaysAgo).getTime(), "toDate", daysAgo(toDaysAgo).getTime() + 1000), JsonNode.class).getBody();
	}

	/**
	 * Returns the first item whose field text equals name, and fails with the whole list in the
	 * message when none does.
	 */
	private static JsonNode named(JsonNode list, String field, String name) {
		for (JsonNode item : list) {
			if (item.get(field).asText().equals(name)) {
				return item;
			}
		}
		throw new AssertionError(name + " is not in " + list);
	}

	private static void countAndAverage(JsonNode item, long count, double average) {
		// The item's JSON is the assertion description, so a failure shows which entry was wrong.
		assertThat(item.get("count").asLong()).as(item.toString()).isEqualTo(count);
		assertThat(item.get("average").asDouble()).as(item.toString()).isEqualTo(average);
	}

	@Test
	void countsEachEmotionOfTheStudentsBetweenTheDatesAndItsSubEmotionsByStandard() {
		JsonNode emotions = ask("get-self-awareness-by-student-ids", List.of(a, b), 10, 0);
		// Every emotion is listed in a fixed order, even with a count of zero, as Calm, Tired and
		// Angry are here.
		assertThat(emotions).extracting(e -> e.get("emotion").asText()).containsExactly("Happy", "Calm", "Tired", "Nervous", "Sad", "Angry");
		JsonNode happy = named(emotions, "emotion", "Happy");
		countAndAverage(happy, 3, 50.0);
		countAndAverage(named(emotions, "emotion", "Nervous"), 2, 33.33);
		countAndAverage(named(emotions, "emotion", "Sad"), 1, 16.67);
		countAndAverage(named(emotions, "emotion", "Calm"), 0, 0.0);

		JsonNode happySubs = happy.get("sub_emotions");
		// Sub-emotion averages are taken within a band: in kindergarten to grade 2, Happy has
		// Excited 1 and Proud 1, so each is 50.0, and in grades 6 to 12, Grateful is 1 of 1, so
		// 100.0. Bands without updates still list their sub-emotions with zeros.
		countAndAverage(named(happySubs.get("_k_2"), "sub_emotion", "Excited"), 1, 50.0);
		countAndAverage(named(happySubs.get("_k_2"), "sub_emotion", "Proud"), 1, 50.0);
		countAndAverage(named(happySubs.get("_6_12"), "sub_emotion", "Grateful"), 1, 100.0);
		countAndAverage(named(happySubs.get("_6_12"), "sub_emotion", "Excited"), 0, 0.0);
		countAndAverage(named(happySubs.get("_3_5"), "sub_emotion", "Excited"), 0, 0.0);

		// Here Stressed counts 0 of its own, while its children Overwhelmed and Under pressure are
		// each 1 of 2.
		JsonNode stressed = named(named(emotions, "emotion", "Nervous").get("sub_emotions").get("_6_12"), "sub_emotion", "Stressed");
		countAndAverage(stressed, 0, 0.0);
		countAndAverage(named(stressed.get("sub_emotions"), "sub_emotion", "Overwhelmed"), 1, 50.0);
		countAndAverage(named(stressed.get("sub_emotions"), "sub_emotion", "Under pressure"), 1, 50.0);

		// The window from 100 to 50 days ago holds no updates, so counts and averages are zero.
		JsonNode none = ask("get-self-awareness-by-student-ids", List.of(a, b), 100, 50);
		countAndAverage(named(none, "emotion", "Happy"), 0, 0.0);
	}

	private static EmotionCountAndAverage emotion(List<EmotionCountAndAverage> band, String name) {
		return band.stream().filter(e -> e.getEmotion().equals(name)).findFirst().orElseThrow();
	}

	private static SubEmotionCountAndAverage subEmotion(List<SubEmotionCountAndAverage> subEmotions, String name) {
		return subEmotions.stream().filter(e -> e.getSub_emotion().equals(name)).findFirst().orElseThrow();
	}

	@Test
	void countsEachBandOverItsOwnStandardsWithGroupedSubEmotions() {
		actAsAdmin();
		// Unlike the HTTP call, each band here is averaged over its own 3 updates: Happy 2 of 3
		// gives 66.67 in kindergarten to grade 2, and 1 of 3 gives 33.33 in grades 6 to 12.
		EmotionsByStandards bands = moodUpdateClient.getSelfAwarenessByStudentIds2(GetSelfAwarenessByStudentIdsRequest.builder()
				.student_ids(Set.of(a, b)).fromDate(daysAgo(10)).toDate(now()).build());
		EmotionCountAndAverage happy = emotion(bands.get_k_2(), "Happy");
		assertThat(happy).extracting("count", "average").containsExactly(2L, 66.67);
		assertThat(emotion(bands.get_k_2(), "Sad")).extracting("count", "average").containsExactly(1L, 33.33);
		assertThat(subEmotion(happy.getSub_emotions().get_k_2(), "Proud")).extracting("count", "average").containsExactly(1L, 50.0);

		assertThat(emotion(bands.get_6_12(), "Happy")).extracting("count", "average").containsExactly(1L, 33.33);
		EmotionCountAndAverage nervous = emotion(bands.get_6_12(), "Nervous");
		assertThat(nervous).extracting("count", "average").containsExactly(2L, 66.67);
		SubEmotionCountAndAverage stressed = subEmotion(nervous.getSub_emotions().get_6_12(), "Stressed");
		// In this grouped form Stressed sums its children to 2, which is 100.0 of Nervous, where
		// the HTTP answer gave it 0.
		assertThat(stressed).extracting("count", "average").containsExactly(2L, 100.0);
		assertThat(subEmotion(stressed.getSub_emotions(), "Overwhelmed")).extracting("count", "average").containsExactly(1L, 50.0);

		// The grades 3 to 5 band has no updates and still lists Happy with zeros.
		assertThat(emotion(bands.get_3_5(), "Happy")).extracting("count", "average").containsExactly(0L, 0.0);
	}

}
