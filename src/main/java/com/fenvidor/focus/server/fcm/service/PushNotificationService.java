package com.fenvidor.focus.server.fcm.service;

import com.fenvidor.focus.server.fcm.dto.PushNotificationDTO;

import java.util.List;

/**
 * Outbound push delivery through Firebase Cloud Messaging.
 */
public interface PushNotificationService {

	/**
	 * Sends each notification to its topic through Firebase Cloud Messaging.
	 */
	void sendPushNotifications(List<PushNotificationDTO> pushNotifications);

}
