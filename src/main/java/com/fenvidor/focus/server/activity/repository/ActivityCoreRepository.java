package com.fenvidor.focus.server.activity.repository;

import com.fenvidor.focus.server.data.model.EmotionCountAndAverage;
import com.fenvidor.focus.server.moodupdate.dto.MoodUpdateDTO;

import java.util.Date;
import java.util.List;

/**
 * The mood updates that students gave before and after viewing a post (activity type 4), read
 * with plain SQL (ActivityCoreRepositoryImpl).
 */
public interface ActivityCoreRepository {

	/**
	 * The language argument is passed but does not change the rows.
	 */
	List<EmotionCountAndAverage> findMoodInsightsPostBeforeByStudentIdsAndBetweenFromDateAndToDate(List<Long> student_ids,
			Date fromDate, Date toDate, String language);

	List<EmotionCountAndAverage> findMoodInsightsPostAfterByStudentIdsAndBetweenFromDateAndToDate(List<Long> student_ids,
			Date fromDate, Date toDate, String language);

	List<MoodUpdateDTO> findMoodUpdateBeforeByStudentIdsAndBetweenFromDateAndEndDate(List<Long> student_ids, Date fromDate,
			Date toDate);

	List<MoodUpdateDTO> findMoodUpdateAfterByStudentIdsAndBetweenFromDateAndEndDate(List<Long> student_ids, Date fromDate,
			Date toDate);

}
