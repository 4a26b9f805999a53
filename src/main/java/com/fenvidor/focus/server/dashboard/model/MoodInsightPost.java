package com.fenvidor.focus.server.dashboard.model;

import com.fenvidor.focus.server.post.model.PostType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A post viewed by a student, with the student's mood (and sub-mood) before and after it.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MoodInsightPost {
	private String student_name;
	private String mood_before;
	private String sub_mood_before;
	private PostType post_type;
	private String post_viewed;
	/**
	 * The post's Spanish name; the mood fields here have no Spanish counterpart.
	 */
	private String post_viewed_es;
	private String mood_after;
	private String sub_mood_after;
}
