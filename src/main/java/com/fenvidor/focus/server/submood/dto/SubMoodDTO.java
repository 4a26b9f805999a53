package com.fenvidor.focus.server.submood.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A finer word for a mood. Which mood it belongs to, and for which standards, is in
 * sub_mood_and_standard.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SubMoodDTO {
	/**
	 * Field names are the sub_mood column names, in the table's snake case.
	 */
	private long sub_mood_id;
	private String sub_mood;
	private String sub_mood_es;
}
