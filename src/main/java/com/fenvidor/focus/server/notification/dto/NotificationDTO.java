/*
 * Holds one notification row as read by plain JDBC for the paged lists. A null column becomes a
 * null notification_type, ids a row lacks read as 0, and viewed flags a row lacks read as false.
 */
package com.fenvidor.focus.server.notification.dto;

import com.fenvidor.focus.server.notification.model.NotificationType;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A notification row as NotificationCoreRepository reads it.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NotificationDTO {
	private long notification_id;
	private long student_id;
	private long instructor_id;
	private long parent_id;
	/**
	 * Parsed with NotificationType.valueOf from the stored name.
	 */
	private NotificationType notification_type;
	private String title;
	private String title_es;
	private String text;
	private String text_es;
	private String message;
	private String message_es;
	private String format_text;
	/**
	 * Each audience keeps its own flag, so a parent marking a notification viewed leaves the
	 * instructor's flag as it was.
	 */
	private boolean viewed_instructor;
	private boolean viewed_parent;
	private Date createdAt;
}
