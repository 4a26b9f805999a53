package com.fenvidor.focus.server.studentpushnotification.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One student's badge: title and title_es name the badge, format_text is the giver's name.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BadgeReceivedNotification {
	/**
	 * The ids are primitive, so an entry without them binds as 0.
	 */
	private long student_id;
	private long account_id;
	private String title;
	private String title_es;
	private String format_text;
	private String language;
	private boolean demo;
}
