package com.fenvidor.focus.server.studentpushnotification.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A streak a student achieved: title and title_es name the streak.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StreakReceivedNotification {
	/**
	 * These are the same fields as BadgeReceivedNotification except format_text; the ids are
	 * primitive.
	 */
	private long student_id;
	private long account_id;
	private String title;
	private String title_es;
	private String language;
	private boolean demo;
}
