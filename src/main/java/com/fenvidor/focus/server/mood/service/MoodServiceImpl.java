/*
 * Builds the mood catalogue and empty emotion templates that are later counted. Each public method
 * first loads one Lookups snapshot (the standard ids of each band, all sub moods by id, and all
 * sub mood/standard rows), then walks the moods in sort order. getEmotion makes an entry with
 * count and average at 0, and getSubEmotions builds the sub mood tree for one mood within one
 * band. The two public shapes differ only in layout: one entry per mood holding every band, or one
 * entry per mood in each band.
 */
package com.fenvidor.focus.server.mood.service;

import com.fenvidor.focus.server.data.model.EmotionCountAndAverage;
import com.fenvidor.focus.server.data.model.EmotionsByStandards;
import com.fenvidor.focus.server.data.model.SubEmotionCountAndAverage;
import com.fenvidor.focus.server.data.model.SubEmotionsByStandards;
import com.fenvidor.focus.server.mood.dto.MoodDTO;
import com.fenvidor.focus.server.mood.repository.MoodRepository;
import com.fenvidor.focus.server.standard.service.StandardService;
import com.fenvidor.focus.server.submood.dto.SubMoodDTO;
import com.fenvidor.focus.server.submood.repository.SubMoodRepository;
import com.fenvidor.focus.server.submoodandstandard.dto.SubMoodAndStandardDTO;
import com.fenvidor.focus.server.submoodandstandard.repository.SubMoodAndStandardRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MoodServiceImpl implements MoodService {

	@Autowired
	private MoodRepository moodRepository;

	@Autowired
	private SubMoodRepository subMoodRepository;

	@Autowired
	private SubMoodAndStandardRepository subMoodAndStandardRepository;

	@Autowired
	private StandardService standardService;

	@Override
	public List<MoodDTO> getAllMoods() {
		return moodRepository.getAllMoodsOrderBySortIndex();
	}

	@Override
	public List<EmotionCountAndAverage> getAllEmotionsAndSubEmotions() {
		Lookups lookups = getLookups();
		// The TreeSet merges the three bands without duplicates, in ascending order; for example,
		// {1,2}, {3} and {2,4} give [1,2,3,4].
		Set<Long> allStandardIds = new TreeSet<>();
		allStandardIds.addAll(lookups.k_2);
		allStandardIds.addAll(lookups._3_5);
		allStandardIds.addAll(lookups._6_12);
		List<EmotionCountAndAverage> emotions = new ArrayList<>();
		for (MoodDTO mood : moodRepository.getAllMoodsOrderBySortIndex()) {
			// Each band is built separately, so a sub mood offered in two bands appears in both
			// lists, each holding only that band's standards.
			emotions.add(getEmotion(mood, allStandardIds, SubEmotionsByStandards.builder()
					._k_2(getSubEmotions(mood.getMood_id(), lookups.k_2, lookups))
					._3_5(getSubEmotions(mood.getMood_id(), lookups._3_5, lookups))
					._6_12(getSubEmotions(mood.getMood_id(), lookups._6_12, lookups))
					.build()));
		}
		return emotions;
	}

	@Override
	public EmotionsByStandards getAllEmotions() {
		Lookups lookups = getLookups();
		List<MoodDTO> moods = moodRepository.getAllMoodsOrderBySortIndex();
		EmotionsByStandards emotionsByStandards = new EmotionsByStandards();
		for (MoodDTO mood : moods) {
			long mood_id = mood.getMood_id();
			// Each band entry carries only that band's standards and fills only its own field of
			// SubEmotionsByStandards; the other two are left as the builder sets them.
			emotionsByStandards.get_k_2().add(getEmotion(mood, lookups.k_2, SubEmotionsByStandards.builder()
					._k_2(getSubEmotions(mood_id, lookups.k_2, lookups)).build()));
			emotionsByStandards.get_3_5().add(getEmotion(mood, lookups._3_5, SubEmotionsByStandards.builder()
					._3_5(getSubEmotions(mood_id, lookups._3_5, lookups)).build()));
			emotionsByStandards.get_6_12().add(getEmotion(mood, lookups._6_12, SubEmotionsByStandards.builder()
					._6_12(getSubEmotions(mood_id, lookups._6_12, lookups)).build()));
		}
		return emotionsByStandards;
	}

	/**
	 * standard_ids is copied into a new TreeSet, so entries never share the Lookups sets and
	 * always list their ids in ascending order.
	 */
	private static EmotionCountAndAverage getEmotion(MoodDTO mood, Set<Long> standard_ids, SubEmotionsByStandards subEmotions) {
		return EmotionCountAndAverage.builder()
				.emotion_id(mood.getMood_id())
				.emotion(mood.getMood())
				.emotion_es(mood.getMood_es())
				.standard_ids(new TreeSet<>(standard_ids))
				.count(0)
				.average(0)
				.sub_emotions(subEmotions)
				.build();
	}

	/**
	 * The sub moods of the mood at the band's standards, each with the standards where it can be
	 * chosen, and the sub moods grouped under it (top_sub_mood_id) in its sub_emotions. A sub mood
	 * takes its group from its first standard.
	 */
	private static List<SubEmotionCountAndAverage> getSubEmotions(long mood_id, Set<Long> band, Lookups lookups) {
		Map<Long, SubEmotionCountAndAverage> subEmotions = new LinkedHashMap<>();
		Map<Long, Long> topSubMoodIds = new HashMap<>();
		// Each call scans every mapping row once and skips rows that belong to other moods or to
		// standards outside the band.
		for (SubMoodAndStandardDTO row : lookups.subMoodAndStandards) {
			if (row.getMood_id() != mood_id || !band.contains(row.getStandard_id())) {
				continue;
			}
			SubMoodDTO subMood = lookups.subMoods.get(row.getSub_mood_id());
			// A row whose sub_mood_id has no matching sub mood is dropped, so it adds neither an
			// entry nor a standard.
			if (subMood == null) {
				continue;
			}
			// Rows are merged by sub mood id, so a sub mood listed at three standards of the band
			// gives one entry with three standard_ids.
			SubEmotionCountAndAverage subEmotion = subEmotions.computeIfAbsent(row.getSub_mood_id(),
					id -> SubEmotionCountAndAverage.builder()
							.sub_emotion_id(id)
							.sub_emotion(subMood.getSub_mood())
							.sub_emotion_es(subMood.getSub_mood_es())
							.standard_ids(new TreeSet<>())
							.build());
			subEmotion.getStandard_ids().add(row.getStandard_id());
			// "First" means first in subMoodAndStandardRepository.findAll() order, not the lowest
			// standard id; the group values of later rows are ignored.
			topSubMoodIds.putIfAbsent(row.getSub_mood_id(), row.getTop_sub_mood_id());
		}
		List<SubEmotionCountAndAverage> tops = new ArrayList<>();
		// Entries are visited in ascending id order, so tops come out sorted by id and children
		// are appended in id order.
		subEmotions.values().stream()
				.sorted((a, b) -> Long.compare(a.getSub_emotion_id(), b.getSub_emotion_id()))
				.forEach(subEmotion -> {
					long top_sub_mood_id = topSubMoodIds.getOrDefault(subEmotion.getSub_emotion_id(), 0L);
					// A sub mood is a top when its group is itself or a group with no entry in
					// this band. For example, with groups 5→5, 6→5 and 7→9, where 9 is not in the
					// band, 5 and 7 become tops and 6 nests under 5.
					SubEmotionCountAndAverage top = top_sub_mood_id == subEmotion.getSub_emotion_id() ? null : subEmotions.get(top_sub_mood_id);
					if (top == null) {
						tops.add(subEmotion);
					} else {
						// The child goes into the parent's own object, so a parent that is itself
						// nested takes its children along. This relies on the builder giving
						// sub_emotions a mutable list, because the code above never sets it.
						top.getSub_emotions().add(subEmotion);
					}
				});
		return tops;
	}

	private Lookups getLookups() {
		Lookups lookups = new Lookups();
		lookups.k_2 = new LinkedHashSet<>(standardService.getK_2StandardIds());
		lookups._3_5 = new LinkedHashSet<>(standardService.get3_5StandardIds());
		lookups._6_12 = new LinkedHashSet<>(standardService.get6_12StandardIds());
		// If two sub moods share an id, the merge function keeps the first instead of letting
		// toMap throw IllegalStateException.
		lookups.subMoods = subMoodRepository.findAll().stream()
				.collect(Collectors.toMap(SubMoodDTO::getSub_mood_id, Function.identity(), (a, b) -> a));
		lookups.subMoodAndStandards = subMoodAndStandardRepository.findAll();
		return lookups;
	}

	/**
	 * The standards of each band, and the sub moods and their standards, read once a request.
	 */
	private static class Lookups {
		private Set<Long> k_2;
		private Set<Long> _3_5;
		private Set<Long> _6_12;
		private Map<Long, SubMoodDTO> subMoods;
		private List<SubMoodAndStandardDTO> subMoodAndStandards;
	}

}
