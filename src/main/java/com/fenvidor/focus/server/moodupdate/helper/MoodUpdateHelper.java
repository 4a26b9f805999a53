package com.fenvidor.focus.server.moodupdate.helper;

import com.fenvidor.focus.server.data.model.EmotionCountAndAverage;
import com.fenvidor.focus.server.data.model.SubEmotionCountAndAverage;
import com.fenvidor.focus.server.data.model.SubEmotionsByStandards;
import com.fenvidor.focus.server.moodupdate.dto.MoodUpdateDTO;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DigitUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Counts mood updates into the emotion lists that MoodClient.getAllEmotions() gives.
 */
public final class MoodUpdateHelper {

	private MoodUpdateHelper() {
	}

	/**
	 * Fills one standard band of EmotionsByStandards in place. Each emotion counts the updates of
	 * its mood among those whose standard is in its standard_ids (all updates when standard_ids is
	 * null); its average is that count in percent of all those updates. Each sub emotion counts the
	 * emotion's updates that chose it, or a sub mood grouped under it, at one of its standards; its
	 * average is that count in percent of the emotion's count. Nothing to count gives 0.
	 */
	public static void setEmotions2(List<EmotionCountAndAverage> emotions, List<MoodUpdateDTO> moodUpdateDTOS) {
		// No emotions to fill, so the updates are not read at all.
		if (AppUtils.isNullOrEmpty(emotions)) {
			return;
		}
		// A null update list counts as empty, so every count and average becomes 0.
		List<MoodUpdateDTO> updates = moodUpdateDTOS == null ? new ArrayList<>() : moodUpdateDTOS;
		for (EmotionCountAndAverage emotion : emotions) {
			// Filtered per emotion because each emotion may cover different standards.
			List<MoodUpdateDTO> inStandards = inStandards(updates, emotion.getStandard_ids());
			List<MoodUpdateDTO> ofEmotion = inStandards.stream()
					.filter(mu -> mu.getMood_id() == emotion.getEmotion_id())
					.collect(Collectors.toList());
			emotion.setCount(ofEmotion.size());
			// Example: 3 updates of this mood among 8 in its standards gives 37.5.
			emotion.setAverage(percent(ofEmotion.size(), inStandards.size()));
			SubEmotionsByStandards subEmotions = emotion.getSub_emotions();
			if (subEmotions != null) {
				// Every band gets the same updates of this emotion; each sub emotion filters them
				// again by its own standard_ids.
				setSubEmotions(subEmotions.get_k_2(), ofEmotion);
				setSubEmotions(subEmotions.get_3_5(), ofEmotion);
				setSubEmotions(subEmotions.get_6_12(), ofEmotion);
			}
		}
	}

	/**
	 * Fills a sub emotion list and, recursively, every list nested under it.
	 */
	private static void setSubEmotions(List<SubEmotionCountAndAverage> subEmotions, List<MoodUpdateDTO> ofEmotion) {
		if (AppUtils.isNullOrEmpty(subEmotions)) {
			return;
		}
		for (SubEmotionCountAndAverage subEmotion : subEmotions) {
			long count = countWithGroupedSubEmotions(subEmotion, ofEmotion);
			subEmotion.setCount(count);
			// Percent of the whole emotion count, not of the sub emotion's standards: 2 of 5 gives
			// 40.0.
			subEmotion.setAverage(percent(count, ofEmotion.size()));
			// Nested sub emotions get their own counts; the parent's count already includes
			// theirs.
			setSubEmotions(subEmotion.getSub_emotions(), ofEmotion);
		}
	}

	/**
	 * Sums this sub emotion's own matches and those of every sub emotion nested under it, at any
	 * depth.
	 */
	private static long countWithGroupedSubEmotions(SubEmotionCountAndAverage subEmotion, List<MoodUpdateDTO> ofEmotion) {
		long count = inStandards(ofEmotion, subEmotion.getStandard_ids()).stream()
				.filter(mu -> mu.getSub_mood_id() == subEmotion.getSub_emotion_id())
				.count();
		if (subEmotion.getSub_emotions() != null) {
			for (SubEmotionCountAndAverage grouped : subEmotion.getSub_emotions()) {
				count += countWithGroupedSubEmotions(grouped, ofEmotion);
			}
		}
		return count;
	}

	private static List<MoodUpdateDTO> inStandards(List<MoodUpdateDTO> updates, Set<Long> standard_ids) {
		if (standard_ids == null) {
			// Returns the list itself, not a copy; callers only read it.
			return updates;
		}
		return updates.stream()
				.filter(mu -> standard_ids.contains(mu.getStandard_id()))
				.collect(Collectors.toList());
	}

	private static double percent(long part, long whole) {
		// No updates to divide by gives 0 instead of NaN.
		if (whole <= 0) {
			return 0;
		}
		return DigitUtils.doubleHalfUpWithScaleOf2(((double) part / whole) * 100);
	}

}
