/*
 * Batch wrapper holding a list of BadgeReceivedNotification entries, so many badges travel in one
 * request body.
 */
package com.fenvidor.focus.server.studentpushnotification.request;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BadgeReceivedNotificationRequest {
	private List<BadgeReceivedNotification> badge_received_push_notifications;
}
