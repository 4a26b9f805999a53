package com.fenvidor.focus.server.notification.model;

/**
 * The kinds of student notification; stored by name in student_push_notification.notification_type.
 */
public enum NotificationType {
	NOTIFICATION,
	SOCIO_EMOTIONAL_TEST,
	WOW_REACTION,
	BADGE_RECEIVED,
	STREAK_RECEIVED,
	WOW_POST,
	WOW_POST_UNACCEPTABLE_CONTENT
}
