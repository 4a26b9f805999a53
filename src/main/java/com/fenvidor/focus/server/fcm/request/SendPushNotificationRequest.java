package com.fenvidor.focus.server.fcm.request;

import com.fenvidor.focus.server.fcm.dto.PushNotificationDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A notification for students: those of class_id, else of instructor_id, else those in ids, else
 * all. saveToDB also stores it as their student push notification.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SendPushNotificationRequest {
	/**
	 * These are boxed Longs so that null can mean "not given". A primitive would default to 0,
	 * which is a real id.
	 */
	private Long class_id;
	private Long instructor_id;
	private List<Long> ids;
	private PushNotificationDTO push_notification;
	private boolean saveToDB;
}
