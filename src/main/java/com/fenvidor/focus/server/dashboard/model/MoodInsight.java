package com.fenvidor.focus.server.dashboard.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A lesson watched by a student, with the student's mood before and after it.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MoodInsight {
	private String student_name;
	private String mood_before;
	/**
	 * The lesson between the two moods; unlike MoodInsightPost, these texts have no Spanish
	 * counterpart.
	 */
	private String video_watched;
	private String mood_after;
}
