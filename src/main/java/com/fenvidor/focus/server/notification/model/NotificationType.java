package com.fenvidor.focus.server.notification.model;

/**
 * The kinds of notification, stored by name: the first seven in
 * student_push_notification.notification_type, the last five in notification.notification_type.
 */
public enum NotificationType {
	/**
	 * Stored by name: renaming a constant breaks existing rows, while reordering does not.
	 */
	NOTIFICATION,
	SOCIO_EMOTIONAL_TEST,
	WOW_REACTION,
	BADGE_RECEIVED,
	STREAK_RECEIVED,
	WOW_POST,
	WOW_POST_UNACCEPTABLE_CONTENT,
	SOS_ALERT,
	MOOD_UPDATE,
	WOW_POST_BY_STUDENT,
	BAD_WORD_IN_JOURNAL,
	CORPORATE_NOTIFICATION
}
