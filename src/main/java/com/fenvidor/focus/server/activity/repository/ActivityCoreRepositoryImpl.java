/*
 * Reads mood updates given before and after viewing posts (activity type 4) with
 * NamedParameterJdbcTemplate. Each of the four public methods passes the BEFORE or AFTER column to
 * one of two private queries. findEmotionCounts counts moods and turns the counts into
 * percentages, and findMoodUpdates returns the mood_update rows through
 * MoodUpdateRepositoryImpl::mapRow. A null or empty id list or a missing date gives an empty list
 * without running a query, and params builds the bindings both queries share.
 */
package com.fenvidor.focus.server.activity.repository;

import com.fenvidor.focus.server.data.model.EmotionCountAndAverage;
import com.fenvidor.focus.server.moodupdate.dto.MoodUpdateDTO;
import com.fenvidor.focus.server.moodupdate.repository.MoodUpdateRepositoryImpl;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DigitUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class ActivityCoreRepositoryImpl implements ActivityCoreRepository {

	/**
	 * Column names cannot be bound as parameters, so one of these two constants is put into the
	 * SQL text to choose which activity column joins mood_update.
	 */
	private static final String BEFORE = "mood_update_id_before";
	private static final String AFTER = "mood_update_id_after";

	private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

	public ActivityCoreRepositoryImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
		this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
	}

	@Override
	public List<EmotionCountAndAverage> findMoodInsightsPostBeforeByStudentIdsAndBetweenFromDateAndToDate(List<Long> student_ids,
			Date fromDate, Date toDate, String language) {
		// The language argument is not passed on.
		return findEmotionCounts(BEFORE, student_ids, fromDate, toDate);
	}

	@Override
	public List<EmotionCountAndAverage> findMoodInsightsPostAfterByStudentIdsAndBetweenFromDateAndToDate(List<Long> student_ids,
			Date fromDate, Date toDate, String language) {
		return findEmotionCounts(AFTER, student_ids, fromDate, toDate);
	}

	@Override
	public List<MoodUpdateDTO> findMoodUpdateBeforeByStudentIdsAndBetweenFromDateAndEndDate(List<Long> student_ids, Date fromDate,
			Date toDate) {
		return findMoodUpdates(BEFORE, student_ids, fromDate, toDate);
	}

	@Override
	public List<MoodUpdateDTO> findMoodUpdateAfterByStudentIdsAndBetweenFromDateAndEndDate(List<Long> student_ids, Date fromDate,
			Date toDate) {
		return findMoodUpdates(AFTER, student_ids, fromDate, toDate);
	}

	/**
	 * One entry per mood chosen before (or after) a post by the students in the date range (activity
	 * start, both ends included): the mood's English and Spanish names, how many times it was
	 * chosen, and that count in percent of all the choices. The names are always both given, so
	 * the language does not change the result.
	 */
	private List<EmotionCountAndAverage> findEmotionCounts(String moodUpdateColumn, List<Long> student_ids, Date fromDate,
			Date toDate) {
		// Besides skipping the query, this keeps params from reading a null date and the IN list
		// from being empty.
		if (AppUtils.isNullOrEmpty(student_ids) || fromDate == null || toDate == null) {
			return new ArrayList<>();
		}
		// Each activity counts once for the mood it points to. sort_index is grouped on so that
		// the rows can be ordered by it, with mood_id breaking ties.
		final String SQL = "SELECT m.mood_id, m.mood, m.mood_es, COUNT(1) AS mood_count FROM activity a "
				+ "JOIN mood_update mu ON mu.mood_update_id = a." + moodUpdateColumn + " "
				+ "JOIN mood m ON m.mood_id = mu.mood_id "
				+ "WHERE a.activity_type_id = 4 AND a.student_id IN (:student_ids) "
				+ "AND a.start_date_time BETWEEN :fromDate AND :toDate "
				+ "GROUP BY m.mood_id, m.mood, m.mood_es, m.sort_index ORDER BY m.sort_index, m.mood_id";
		List<EmotionCountAndAverage> emotions = namedParameterJdbcTemplate.query(SQL, params(student_ids, fromDate, toDate),
				(rs, rowNum) -> EmotionCountAndAverage.builder()
						.emotion_id(rs.getLong("mood_id"))
						.emotion(rs.getString("mood"))
						.emotion_es(rs.getString("mood_es"))
						.count(rs.getLong("mood_count"))
						.build());
		// Only moods chosen at least once come back, so the total is above 0 whenever the list has
		// entries, and an empty list never reaches a division.
		long total = emotions.stream().mapToLong(EmotionCountAndAverage::getCount).sum();
		for (EmotionCountAndAverage emotion : emotions) {
			// For example, counts of 3 and 1 give a total of 4 and averages of 75.0 and 25.0.
			// Three moods chosen once each give 33.33 each, so the averages can sum to slightly
			// under 100.
			emotion.setAverage(DigitUtils.doubleHalfUpWithScaleOf2(((double) emotion.getCount() / total) * 100));
		}
		return emotions;
	}

	/**
	 * The mood updates that the students gave before (or after) a post in the date range (activity
	 * start, both ends included), in the order of the activities.
	 */
	private List<MoodUpdateDTO> findMoodUpdates(String moodUpdateColumn, List<Long> student_ids, Date fromDate, Date toDate) {
		if (AppUtils.isNullOrEmpty(student_ids) || fromDate == null || toDate == null) {
			return new ArrayList<>();
		}
		// Selecting mu.* gives mapRow every mood_update column.
		final String SQL = "SELECT mu.* FROM activity a "
				+ "JOIN mood_update mu ON mu.mood_update_id = a." + moodUpdateColumn + " "
				+ "WHERE a.activity_type_id = 4 AND a.student_id IN (:student_ids) "
				+ "AND a.start_date_time BETWEEN :fromDate AND :toDate "
				+ "ORDER BY a.start_date_time, a.activity_id";
		// Sharing MoodUpdateRepositoryImpl's row mapper keeps these rows shaped like the ones that
		// repository returns.
		return namedParameterJdbcTemplate.query(SQL, params(student_ids, fromDate, toDate), MoodUpdateRepositoryImpl::mapRow);
	}

	private static Map<String, Object> params(List<Long> student_ids, Date fromDate, Date toDate) {
		Map<String, Object> params = new HashMap<>();
		// NamedParameterJdbcTemplate expands the list into one placeholder per id.
		params.put("student_ids", student_ids);
		// Binding a Timestamp keeps the time of day, so both BETWEEN bounds are exact instants.
		params.put("fromDate", new Timestamp(fromDate.getTime()));
		params.put("toDate", new Timestamp(toDate.getTime()));
		return params;
	}

}
