/*
 * Declares the mood-update operations: lookups by id, by a list of ids and by student id (as a
 * plain list, or as a page taking number, size, sort field and direction), creation returning a
 * MoodUpdateAndStreak, two calls driven by a token string, two helpers that fill a
 * MoodUpdateReview from supplied lists, and aggregates over a set of students within a date range.
 */
package com.fenvidor.focus.server.moodupdate.service;

import com.fenvidor.focus.server.data.model.EmotionCountAndAverage;
import com.fenvidor.focus.server.data.model.EmotionsByStandards;
import com.fenvidor.focus.server.mood.dto.MoodDTO;
import com.fenvidor.focus.server.mood.wrapper.MoodUpdateAndStreak;
import com.fenvidor.focus.server.moodupdate.dto.MoodUpdateDTO;
import com.fenvidor.focus.server.moodupdate.entity.MoodUpdate;
import com.fenvidor.focus.server.moodupdate.entity.MoodUpdateReview;
import com.fenvidor.focus.server.submood.dto.SubMoodDTO;
import com.fenvidor.focus.server.submoodandstandard.dto.SubMoodAndStandardDTO;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;

public interface MoodUpdateService {
    List<MoodUpdateDTO> getLastThreeMoodsByStudentId(long studentId);

    MoodUpdateDTO getById(long id);

    void reviewUpdate(String token);

    /**
     * Both helpers take the same four arguments: the review to fill plus the mood, sub-mood and
     * sub-mood-and-standard lists. Each returns a MoodUpdateReview.
     */
    MoodUpdateReview getSubMoodAndStandardByStandardIdAndMoodId(MoodUpdateReview moodUpdateReview, List<MoodDTO> moodDTOS, List<SubMoodDTO> subMoodDTOS, List<SubMoodAndStandardDTO> subMoodAndStandardDTOS);

    MoodUpdateReview getSubMoodAndStandardByStandardIdAndMoodText(MoodUpdateReview moodUpdateReview, List<MoodDTO> moodDTOS, List<SubMoodDTO> subMoodDTOS, List<SubMoodAndStandardDTO> subMoodAndStandardDTOS);

    Page<MoodUpdateDTO> getByStudentId(long studentId, Integer pageNo, Integer pageSize, String sortBy, String sortDir);

    void applyReviewUpdate(String token);

    MoodUpdateAndStreak create(MoodUpdate moodUpdate);
    /**
     * Two aggregates take the same student-id set and date bounds; one returns a list of
     * EmotionCountAndAverage, the other a single EmotionsByStandards.
     */
    List<EmotionCountAndAverage> getSelfAwarenessByStudentIdsAndCreatedBetweenFromDateAndToDate(Set<Long> ids, Date fromDate, Date toDate);

    EmotionsByStandards getSelfAwarenessByStudentIdsAndCreatedBetweenFromDateAndToDate2(Set<Long> ids, Date fromDate, Date toDate);

    List<MoodUpdateDTO> getByIds(List<Long> moodUpdateIds);
}
