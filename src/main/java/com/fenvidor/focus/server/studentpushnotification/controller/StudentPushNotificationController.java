/*
 * Exposes student push-notification operations over HTTP, each as a POST whose JSON body is
 * handed, whole or unpacked into fields, to StudentPushNotificationService. The six send endpoints
 * share one shape: call the service, then reply 200 OK with a Message whose text comes from
 * MessageService under the key notification.has.been.sent, so the reply is the same whatever was
 * sent. The query endpoints return the service result directly as the body. The viewed-marking
 * endpoint returns an empty 200. Both services come in through the constructor and sit in final
 * fields, and the controller keeps no other state.
 */
package com.fenvidor.focus.server.studentpushnotification.controller;

import com.fenvidor.focus.server.auth.model.Message;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.notification.request.SetNotificationViewedRequest;
import com.fenvidor.focus.server.student.request.GetByStudentIdRequest;
import com.fenvidor.focus.server.student.request.GetNotificationsRequest;
import com.fenvidor.focus.server.studentpushnotification.entity.StudentPushNotification;
import com.fenvidor.focus.server.studentpushnotification.request.BadgeReceivedNotificationRequest;
import com.fenvidor.focus.server.studentpushnotification.request.StreakReceivedNotification;
import com.fenvidor.focus.server.studentpushnotification.request.WOWPostNotification;
import com.fenvidor.focus.server.studentpushnotification.request.WOWPostUnacceptableContentNotification;
import com.fenvidor.focus.server.studentpushnotification.request.WOWPostUnacceptableContentNotifications;
import com.fenvidor.focus.server.studentpushnotification.request.WOWReactionNotification;
import com.fenvidor.focus.server.studentpushnotification.service.StudentPushNotificationService;

import org.springframework.data.domain.Page;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lets browser pages served from the single listed origin call these endpoints cross-origin; pages
 * from any other origin get no CORS permission from this annotation.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/student-push-notification")
public class StudentPushNotificationController {
    private final MessageService messageService;
    private final StudentPushNotificationService studentPushNotificationService;

    /**
     * Constructor injection: Spring supplies both services when it builds the controller, and the
     * final fields never change afterwards.
     */
    public StudentPushNotificationController(MessageService messageService, StudentPushNotificationService studentPushNotificationService) {
        this.messageService = messageService;
        this.studentPushNotificationService = studentPushNotificationService;
    }

    @PostMapping("/badge-received")
    public ResponseEntity<Message> badgeReceived(@RequestBody BadgeReceivedNotificationRequest request) {
        // Only the list inside the request body reaches the service, because the service method
        // takes the notification list rather than the wrapper object.
        studentPushNotificationService.badgeReceived(request.getBadge_received_push_notifications());
        Message message = new Message();
        // The reply text is looked up by key and does not depend on the service call, which
        // returns nothing, so a 200 here only means the call did not throw.
        message.setMessage(messageService.getMessage("notification.has.been.sent"));
        return new ResponseEntity<>(message, HttpStatus.OK);
    }

    @PostMapping("/streak-received")
    public ResponseEntity<Message> streakReceived(@RequestBody StreakReceivedNotification request) {
        // Unlike badgeReceived, the whole request object is passed on unchanged.
        studentPushNotificationService.streakReceived(request);
        Message message = new Message();
        message.setMessage(messageService.getMessage("notification.has.been.sent"));
        return new ResponseEntity<>(message, HttpStatus.OK);
    }

    @PostMapping("/wow-reaction")
    public ResponseEntity<Message> wowReaction(@RequestBody WOWReactionNotification request) {
        studentPushNotificationService.wowReaction(request);
        Message message = new Message();
        message.setMessage(messageService.getMessage("notification.has.been.sent"));
        return new ResponseEntity<>(message, HttpStatus.OK);
    }

    @PostMapping("/wow-post-unacceptable-content")
    public ResponseEntity<Message> wowPostUnacceptableContent(@RequestBody WOWPostUnacceptableContentNotification request) {
        studentPushNotificationService.wowPostUnacceptableContent(request);
        Message message = new Message();
        message.setMessage(messageService.getMessage("notification.has.been.sent"));
        return new ResponseEntity<>(message, HttpStatus.OK);
    }

    @PostMapping("/wow-post-unacceptable-contents")
    public ResponseEntity<Message> wowPostUnacceptableContents(@RequestBody WOWPostUnacceptableContentNotifications request) {
        // Plural counterpart of the endpoint above: its body type,
        // WOWPostUnacceptableContentNotifications, goes to a separate service method.
        studentPushNotificationService.wowPostUnacceptableContents(request);
        Message message = new Message();
        message.setMessage(messageService.getMessage("notification.has.been.sent"));
        return new ResponseEntity<>(message, HttpStatus.OK);
    }

    @PostMapping("/wow-post-notification")
    public ResponseEntity<Message> wowPostNotification(@RequestBody WOWPostNotification request) {
        // The body is unpacked here, and only the student id, account id and language are
        // forwarded.
        studentPushNotificationService.wowPostNotification(request.getStudent_id(), request.getAccount_id(), request.getLanguage());
        Message message = new Message();
        message.setMessage(messageService.getMessage("notification.has.been.sent"));
        return new ResponseEntity<>(message, HttpStatus.OK);
    }

    @PostMapping("/is-there-new-notification-available")
    public ResponseEntity<Boolean> isThereNewNotificationAvailable(@RequestBody GetByStudentIdRequest request) {
        // The service's boolean becomes the raw JSON body, true or false, rather than a Message,
        // so clients read the answer directly.
        return new ResponseEntity<>(studentPushNotificationService.isThereNewNotificationAvailable(request.getStudent_id()), HttpStatus.OK);
    }

    @PostMapping("/set-notification-viewed")
    ResponseEntity<Void> setNotificationViewed(@RequestBody SetNotificationViewedRequest request) {
        // The whole request goes to the service, and the response is a 200 with no body.
        studentPushNotificationService.setNotificationViewed(request);
        return new ResponseEntity<>(HttpStatus.OK);
    }

    @PostMapping("/get-by-student-id")
    public ResponseEntity<Page<StudentPushNotification>> getByStudentId(@RequestHeader("Authorization") String token,
                                                                        @RequestBody GetNotificationsRequest request) {
        // The Authorization header value is forwarded as-is with the student id, viewed filter and
        // paging fields from the body. The header is required by default, so Spring rejects a
        // request without it before the service runs.
        return new ResponseEntity<>(studentPushNotificationService.getByStudentId(
                token,
                request.getStudent_id(),
                request.getViewed(),
                request.getPageNo(),
                request.getPageSize(),
                request.getSortBy()
        ), HttpStatus.OK);
    }
}
