/*
 * Feign client that posts mood-update and WOW-post-review notifications to this program and
 * returns each endpoint's Message. It has no dismiss404, so a 404 or any other error status is
 * thrown as an exception. FeignConfig adds the current request's Authorization header.
 */
package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.auth.model.Message;
import com.fenvidor.focus.server.notification.request.MoodUpdateNotification;
import com.fenvidor.focus.server.notification.request.ReviewWOWPostNotification;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Notifications for a student's instructor and parent, through NotificationController.
 */
@FeignClient(name = "notification-service", url = "${base.url}", path = "/api/notification")
public interface NotificationClient {
	@PostMapping(value = "/mood-update")
	Message moodUpdate(@RequestBody MoodUpdateNotification request);

	@PostMapping(value = "/review-wow-post")
	Message reviewWOWPost(@RequestBody ReviewWOWPostNotification request);
}
