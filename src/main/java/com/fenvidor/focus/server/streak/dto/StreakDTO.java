package com.fenvidor.focus.server.streak.dto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A student's streak of one type: count is the current run (0 once it is broken), best the longest
 * run so far, updatedAt when it was last counted. A streak of the streak table (StreakRepository)
 * fills the other fields instead: its streak_id, texts and images, and the run it stands for
 * (occurrence).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StreakDTO {
	private long student_id;
	private String streak_type;
	private long count;
	private long best;
	private Date updatedAt;
	/**
	 * From here on only StreakRepositoryImpl fills the fields. It also sets streak_type but leaves
	 * student_id, count, best and updatedAt at 0 or null.
	 */
	private long streak_id;
	private String title;
	private String title_es;
	private String description;
	private String description_es;
	private String image;
	private String image_es;
	private long occurrence;
	private Date createdAt;
}
