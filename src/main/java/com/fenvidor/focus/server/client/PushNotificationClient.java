package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.auth.model.Message;
import com.fenvidor.focus.server.fcm.request.SendFirebasePushNotificationRequest;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Sends push notifications through PushNotificationController, which puts each on its account's
 * topic. An empty list is refused with 404, which reaches the caller as an exception.
 */
@FeignClient(name = "push-notification-service", url = "${base.url}", path = "/api/fcm")
public interface PushNotificationClient {
	/**
	 * There is no dismiss404, so the 404 for an empty list throws a FeignException. Callers skip
	 * the call or catch when their list may be empty.
	 */
	@PostMapping(value = "/send/firebase/notification")
	Message sendFirebasePushNotification(@RequestBody SendFirebasePushNotificationRequest request);
}
