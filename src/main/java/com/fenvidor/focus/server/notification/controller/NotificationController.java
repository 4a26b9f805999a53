/*
 * Exposes POST endpoints under api/notification. Four of them take a notification request for a
 * student event, hand it whole to NotificationService, and answer with the localized message under
 * the key notification.has.been.sent from MessageService. The instructor endpoints resolve the
 * instructor id from the Authorization header through AuthService.isInstructor, so the body never
 * chooses the instructor. The parent endpoints take parent and student ids straight from the
 * request body. Reads come back either as Page<Notification> or as Page<NotificationDTO>,
 * depending on the endpoint.
 */
package com.fenvidor.focus.server.notification.controller;

import com.fenvidor.focus.server.auth.model.Message;
import com.fenvidor.focus.server.auth.service.AuthService;
import com.fenvidor.focus.server.home.request.GetNotificationsRequest;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.notification.dto.NotificationDTO;
import com.fenvidor.focus.server.notification.entity.Notification;
import com.fenvidor.focus.server.notification.request.BadWordInJournalNotification;
import com.fenvidor.focus.server.notification.request.GetNotificationsPageRequest;
import com.fenvidor.focus.server.notification.request.MoodUpdateNotification;
import com.fenvidor.focus.server.notification.request.ReviewWOWPostNotification;
import com.fenvidor.focus.server.notification.request.SOSAlertNotification;
import com.fenvidor.focus.server.notification.request.SetNotificationViewedRequest;
import com.fenvidor.focus.server.notification.service.NotificationService;
import com.fenvidor.focus.server.parent.request.GetByParentIdRequest;

import org.springframework.beans.factory.annotation.Autowired;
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
 * The endpoints NotificationClient calls, the student's SOS alert and journal report, and the
 * instructor's and parents' notifications. The instructor is the caller of the token.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/notification")
public class NotificationController {

	@Autowired
	private NotificationService notificationService;

	@Autowired
	private MessageService messageService;

	/**
	 * Only the instructor_id of isInstructor's result is used, in every endpoint that reads the
	 * token.
	 */
	@Autowired
	private AuthService authService;

	/**
	 * The request body is passed to the service unchanged; the controller adds nothing from the
	 * caller.
	 */
	@PostMapping("/mood-update")
	public ResponseEntity<Message> moodUpdate(@RequestBody MoodUpdateNotification request) {
		notificationService.moodUpdate(request);
		// All four send endpoints answer with this same message key, so the reply does not say
		// which kind was sent.
		return new ResponseEntity<>(new Message(messageService.getMessage("notification.has.been.sent")), HttpStatus.OK);
	}

	@PostMapping("/review-wow-post")
	public ResponseEntity<Message> reviewWOWPost(@RequestBody ReviewWOWPostNotification request) {
		notificationService.reviewWOWPost(request);
		return new ResponseEntity<>(new Message(messageService.getMessage("notification.has.been.sent")), HttpStatus.OK);
	}

	@PostMapping("/sos-alert")
	public ResponseEntity<Message> sosAlert(@RequestBody SOSAlertNotification request) {
		// The service method name differs from the endpoint's, unlike the other three send
		// endpoints.
		notificationService.sosAlertNotification(request);
		return new ResponseEntity<>(new Message(messageService.getMessage("notification.has.been.sent")), HttpStatus.OK);
	}

	@PostMapping("/bad-word-in-journal")
	public ResponseEntity<Message> badWordInJournal(@RequestBody BadWordInJournalNotification request) {
		notificationService.badWordInJournal(request);
		return new ResponseEntity<>(new Message(messageService.getMessage("notification.has.been.sent")), HttpStatus.OK);
	}

	@PostMapping("/get-notifications-by-instructor-id")
	public ResponseEntity<Page<Notification>> getNotificationsByInstructorId(@RequestHeader("Authorization") String token,
			@RequestBody GetNotificationsRequest request) {
		// The id from the token overwrites any instructor_id the body carried, so the body cannot
		// name another instructor.
		request.setInstructor_id(authService.isInstructor(token).getInstructor_id());
		return new ResponseEntity<>(notificationService.getNotificationsByInstructorId(request), HttpStatus.OK);
	}

	@PostMapping("/get-page-by-instructor-id")
	public ResponseEntity<Page<NotificationDTO>> getPageByInstructorId(@RequestHeader("Authorization") String token,
			@RequestBody GetNotificationsPageRequest request) {
		// The request is unpacked into separate arguments in the service's order: here fromDate
		// and toDate come before the paging values, while both parent endpoints pass them after
		// sortBy and orderBy, with viewed last.
		return new ResponseEntity<>(notificationService.getPageByInstructorId(authService.isInstructor(token).getInstructor_id(),
				request.getStudentIds(), request.getNotification_types(), request.getViewed(), request.getFromDate(),
				request.getToDate(), request.getPageNo(), request.getPageSize(), request.getSortBy(), request.getOrderBy()),
				HttpStatus.OK);
	}

	@PostMapping("/get-notifications-by-parent-ids")
	public ResponseEntity<Page<Notification>> getNotificationsByParentIds(@RequestBody GetNotificationsPageRequest request) {
		// No token is read here: the parent and student ids in the body are used as given.
		return new ResponseEntity<>(notificationService.getNotificationsByParentIds(request.getStudentIds(),
				request.getParentIds(), request.getPageNo(), request.getPageSize(), request.getSortBy(), request.getOrderBy(),
				request.getFromDate(), request.getToDate(), request.getViewed()), HttpStatus.OK);
	}

	@PostMapping("/get-page-by-parent-ids")
	public ResponseEntity<Page<NotificationDTO>> getPageByParentIds(@RequestBody GetNotificationsPageRequest request) {
		// The arguments are in the same order as the endpoint above; only the element type of the
		// returned page differs.
		return new ResponseEntity<>(notificationService.getPageByParentIds(request.getStudentIds(), request.getParentIds(),
				request.getPageNo(), request.getPageSize(), request.getSortBy(), request.getOrderBy(), request.getFromDate(),
				request.getToDate(), request.getViewed()), HttpStatus.OK);
	}

	@PostMapping("/set-notification-viewed")
	public ResponseEntity<Void> setNotificationViewed(@RequestBody SetNotificationViewedRequest request) {
		// Answers 200 with an empty body once the service returns.
		notificationService.setNotificationViewed(request);
		return new ResponseEntity<>(HttpStatus.OK);
	}

	@PostMapping("/update-instructor-for-pending-notification")
	public ResponseEntity<Void> updateInstructorForPendingNotification(@RequestHeader("Authorization") String token) {
		// The instructor comes from the token, as in the instructor read endpoints.
		notificationService.updateInstructorForPendingNotification(authService.isInstructor(token).getInstructor_id());
		return new ResponseEntity<>(HttpStatus.OK);
	}

	@PostMapping("/update-parent-for-pending-notification")
	public ResponseEntity<Void> updateParentForPendingNotification(@RequestBody GetByParentIdRequest request) {
		// Unlike the instructor version, the parent id comes from the request body rather than
		// from a token.
		notificationService.updateParentForPendingNotification(request.getParent_id());
		return new ResponseEntity<>(HttpStatus.OK);
	}

}
