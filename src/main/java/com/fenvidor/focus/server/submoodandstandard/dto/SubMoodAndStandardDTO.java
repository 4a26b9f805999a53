package com.fenvidor.focus.server.submoodandstandard.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A sub mood of a mood that students of a standard can choose. top_sub_mood_id is the sub mood it
 * is grouped under at that standard (0: none); a sub mood that others are grouped under is a
 * heading, not a choice.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SubMoodAndStandardDTO {
	private long sub_mood_and_standard_id;
	private long mood_id;
	private long standard_id;
	private long sub_mood_id;
	/**
	 * A NULL column also reads as 0 through getLong, so it looks the same as "no heading".
	 */
	private long top_sub_mood_id;
}
