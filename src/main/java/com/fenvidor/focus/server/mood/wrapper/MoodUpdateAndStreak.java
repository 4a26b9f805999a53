package com.fenvidor.focus.server.mood.wrapper;

import com.fenvidor.focus.server.moodupdate.dto.MoodUpdateDTO;
import com.fenvidor.focus.server.streak.dto.StreakDTO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The answer to a new mood update: the stored update and the student's happy streak after it.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MoodUpdateAndStreak {
	/**
	 * Both fields are null after the no-argument constructor, so neither can be assumed set.
	 */
	private MoodUpdateDTO moodUpdate;
	private StreakDTO streak;
}
