package com.fenvidor.focus.server.fcm.dto;

import com.fenvidor.focus.server.notification.model.NotificationType;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One push message for one account: it goes to the FCM topic in topic, with title and message in
 * English and Spanish (the account's language picks one).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PushNotificationDTO {
	private long push_notification_id;
	private long notification_id;
	private long account_id;
	/**
	 * The FCM topic name, sent unchanged as the message's target.
	 */
	private String topic;
	private String title;
	private String title_es;
	private String message;
	private String message_es;
	private String format_text;
	private NotificationType screen_type;
	/**
	 * Chooses the visible texts: title_es and message_es when Language.isSpanish accepts this
	 * value, otherwise title and message.
	 */
	private String language;
	private Date createdAt;
}
