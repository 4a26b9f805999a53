package com.fenvidor.focus.server.moodupdate;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * review-update proposes, for every mood update, the standard (and for old moods the mood and sub
 * mood) it belongs to; apply-review-update writes that back. The review runs in the background
 * and first empties the review table, so the test waits for its own updates' reviews.
 */
class MoodUpdateReviewTest extends MoodFixtures {

	private Map<String, Object> reviewOf(long mood_update_id) {
		return jdbc.queryForMap("SELECT * FROM mood_update_review WHERE mood_update_id = ?", mood_update_id);
	}

	private Map<String, Object> updateOf(long mood_update_id) {
		return jdbc.queryForMap("SELECT * FROM mood_update WHERE mood_update_id = ?", mood_update_id);
	}

	/**
	 * Polls up to 600 times at 100 ms, about a minute. It counts review rows whose ids fall
	 * between first and last, so every id in that range must be one of the awaited updates.
	 * Example: first 10 and last 14 need 5 rows.
	 */
	private void awaitReviews(long first, long last) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			Long reviewed = jdbc.queryForObject("SELECT COUNT(*) FROM mood_update_review WHERE mood_update_id BETWEEN ? AND ?", Long.class, first, last);
			// The count comes back as a Long and is unboxed for this comparison with a long.
			if (reviewed == last - first + 1) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the review did not finish");
	}

	@Test
	void reviewFindsTheStandardOrMoodOfEachUpdateAndApplyWritesItBack() throws InterruptedException {
		long young = newStudent(2);
		long old = newStudent(8);
		// Stressed is no choice in kindergarten to grade 2: the first standard up that has it is 4.
		long stressedYoung = moodUpdate(young, 2, 4, "Nervous", 10, "Stressed", 1);
		// The old mood Panic (no sub mood) becomes Nervous / Scared of kindergarten.
		long panic = moodUpdate(young, 2, 0, "Panic", 0, null, 1);
		// Overwhelmed is a choice at the student's own standard.
		long overwhelmed = moodUpdate(old, 8, 4, "Nervous", 11, "Overwhelmed", 1);
		// In grades 6 to 12 Stressed heads Overwhelmed and Under pressure: the nearest standard below
		// where it is a choice is 6.
		long stressedOld = moodUpdate(old, 8, 4, "Nervous", 10, "Stressed", 1);
		// Worried is no sub mood of Happy at any standard: nothing is found, nothing changes.
		long unmatched = moodUpdate(young, 2, 1, "Happy", 8, "Worried", 1);
		// The assessment points at the update through self_awareness_id, and the review copies
		// that assessment's id (checked below).
		long assessment_id = insert("INSERT INTO assessment (self_awareness_id) VALUES (?)", stressedYoung);
		String token = tokenOf(newAccount("admin"));

		assertThat(post("/api/mood-update/review-update", token, null, Void.class).getStatusCode()).isEqualTo(HttpStatus.OK);
		// stressedYoung is made first and unmatched last, so this range covers all five updates.
		awaitReviews(stressedYoung, unmatched);

		Map<String, Object> review = reviewOf(stressedYoung);
		// from_standard_id is the proposed standard, and standard_id is the one the update has
		// now. Apply writes the first over the second.
		assertThat(review.get("from_standard_id")).isEqualTo(4L);
		assertThat(review.get("standard_id")).isEqualTo(2L);
		assertThat(review.get("first_name")).isEqualTo("Ana");
		assertThat(review.get("assessment_id")).isEqualTo(assessment_id);
		assertThat(reviewOf(panic)).containsEntry("from_standard_id", 1L).containsEntry("need_to_update_mood_id", 4L)
				.containsEntry("need_to_update_sub_mood_id", 9L).containsEntry("need_to_update_sub_mood_text", "Scared");
		assertThat(reviewOf(overwhelmed).get("from_standard_id")).isEqualTo(8L);
		assertThat(reviewOf(stressedOld).get("from_standard_id")).isEqualTo(6L);
		// A 0 in both columns means nothing was found. Apply then leaves the update as it was, as
		// checked at the end.
		assertThat(reviewOf(unmatched)).containsEntry("from_standard_id", 0L).containsEntry("need_to_update_mood_id", 0L);

		assertThat(post("/api/mood-update/apply-review-update", token, null, Void.class).getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(updateOf(stressedYoung)).containsEntry("standard_id", 4L).containsEntry("sub_mood_id", 10L);
		assertThat(updateOf(panic)).containsEntry("mood_id", 4L).containsEntry("text", "Nervous").containsEntry("text_es", "Nervioso")
				.containsEntry("score", 2.0).containsEntry("sub_mood_id", 9L).containsEntry("sub_mood_text_es", "Asustado")
				.containsEntry("standard_id", 1L);
		assertThat(updateOf(overwhelmed).get("standard_id")).isEqualTo(8L);
		assertThat(updateOf(stressedOld).get("standard_id")).isEqualTo(6L);
		assertThat(updateOf(unmatched)).containsEntry("standard_id", 2L).containsEntry("mood_id", 1L).containsEntry("sub_mood_id", 8L);
	}

}
