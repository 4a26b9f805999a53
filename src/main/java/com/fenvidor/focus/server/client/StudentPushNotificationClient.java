/*
 * Declares a Feign client that posts push-notification requests to paths under
 * /api/student-push-notification on the host from base.url. Each of the five methods sends one
 * request body and maps the reply to a Message.
 */
package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.auth.model.Message;
import com.fenvidor.focus.server.studentpushnotification.request.BadgeReceivedNotificationRequest;
import com.fenvidor.focus.server.studentpushnotification.request.StreakReceivedNotification;
import com.fenvidor.focus.server.studentpushnotification.request.WOWPostUnacceptableContentNotification;
import com.fenvidor.focus.server.studentpushnotification.request.WOWPostUnacceptableContentNotifications;
import com.fenvidor.focus.server.studentpushnotification.request.WOWReactionNotification;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Shares base.url with the other clients; only the path prefix separates this service's endpoints.
 */
@FeignClient(name = "student-push-notification-service", url = "${base.url}", path = "/api/student-push-notification")
public interface StudentPushNotificationClient {

    @PostMapping(value = "/badge-received")
    Message badgeReceived(@RequestBody BadgeReceivedNotificationRequest request);

    @PostMapping(value = "/streak-received")
    Message streakReceived(@RequestBody StreakReceivedNotification request);

    @PostMapping(value = "/wow-reaction")
    Message wowReaction(@RequestBody WOWReactionNotification request);

    /**
     * Takes a single notification object; wowPostUnacceptableContents below takes the plural
     * request type at its own endpoint.
     */
    @PostMapping(value = "/wow-post-unacceptable-content")
    Message wowPostUnacceptableContent(@RequestBody WOWPostUnacceptableContentNotification request);

    @PostMapping(value = "/wow-post-unacceptable-contents")
    Message wowPostUnacceptableContents(@RequestBody WOWPostUnacceptableContentNotifications request);
}
