package com.fenvidor.focus.server.data.service;

import com.fenvidor.focus.server.data.model.EmotionCountAndAverage;
import com.fenvidor.focus.server.data.model.EmotionOccurrence;
import com.fenvidor.focus.server.data.model.SubEmotionCountAndAverage;
import com.fenvidor.focus.server.data.model.SubEmotionOccurrence;
import com.fenvidor.focus.server.data.model.SubEmotionsByStandards;
import com.fenvidor.focus.server.utils.DigitUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns counted emotions (MoodUpdateHelper.setEmotions2) into the occurrences the dashboard shows.
 */
public class DataServiceImpl {

	/**
	 * Only static methods, so no instances.
	 */
	private DataServiceImpl() {
	}

	/**
	 * One occurrence per emotion of the band, in the band's order. occurrence is the emotion's
	 * count, count that number divided by base (the number of students or activities, rounded to
	 * two digits; 0 when base is 0), occurrence_average the emotion's average. The emotion's sub
	 * moods are carried over the same way. No emotions give an empty list.
	 */
	public static List<EmotionOccurrence> setSubMoodOccurrence(int base, List<EmotionCountAndAverage> emotions) {
		List<EmotionOccurrence> occurrences = new ArrayList<>();
		// A null list is treated like an empty one.
		if (emotions == null) {
			return occurrences;
		}
		for (EmotionCountAndAverage emotion : emotions) {
			occurrences.add(EmotionOccurrence.builder()
					.emotion_id(emotion.getEmotion_id())
					.emotion(emotion.getEmotion())
					.emotion_es(emotion.getEmotion_es())
					.occurrence(emotion.getCount())
					.count(perBase(emotion.getCount(), base))
					.occurrence_average(emotion.getAverage())
					.sub_emotions(getSubEmotionOccurrences(base, allBands(emotion.getSub_emotions())))
					.build());
		}
		return occurrences;
	}

	/**
	 * The three bands are joined in order k-2, 3-5, 6-12; a sub mood found in two bands appears
	 * twice, once per band. Null bands are skipped.
	 */
	private static List<SubEmotionCountAndAverage> allBands(SubEmotionsByStandards subEmotions) {
		List<SubEmotionCountAndAverage> all = new ArrayList<>();
		if (subEmotions != null) {
			addAll(all, subEmotions.get_k_2());
			addAll(all, subEmotions.get_3_5());
			addAll(all, subEmotions.get_6_12());
		}
		return all;
	}

	private static void addAll(List<SubEmotionCountAndAverage> all, List<SubEmotionCountAndAverage> band) {
		if (band != null) {
			all.addAll(band);
		}
	}

	/**
	 * Recursive: each level uses the same base, so nested counts are also per student or per
	 * activity. A null list gives an empty one.
	 */
	private static List<SubEmotionOccurrence> getSubEmotionOccurrences(int base, List<SubEmotionCountAndAverage> subEmotions) {
		List<SubEmotionOccurrence> occurrences = new ArrayList<>();
		if (subEmotions == null) {
			return occurrences;
		}
		for (SubEmotionCountAndAverage subEmotion : subEmotions) {
			occurrences.add(SubEmotionOccurrence.builder()
					.sub_emotion_id(subEmotion.getSub_emotion_id())
					.sub_emotion(subEmotion.getSub_emotion())
					.sub_emotion_es(subEmotion.getSub_emotion_es())
					.occurrence(subEmotion.getCount())
					.count(perBase(subEmotion.getCount(), base))
					.occurrence_average(subEmotion.getAverage())
					.sub_emotions(getSubEmotionOccurrences(base, subEmotion.getSub_emotions()))
					.build());
		}
		return occurrences;
	}

	/**
	 * Zero or negative base gives 0 rather than dividing by zero. The cast to double keeps the
	 * fraction: 7 over 3 gives 2.333..., rounded to 2.33, where long division would give 2.
	 */
	private static double perBase(long occurrence, int base) {
		if (base <= 0) {
			return 0;
		}
		return DigitUtils.doubleHalfUpWithScaleOf2((double) occurrence / base);
	}

}
