/*
 * Request body holding a list of push notifications. Each entry carries its own topic, account and
 * texts in both languages.
 */
package com.fenvidor.focus.server.fcm.request;

import com.fenvidor.focus.server.fcm.dto.PushNotificationDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SendFirebasePushNotificationRequest {
	private List<PushNotificationDTO> push_notifications;
}
