package com.fenvidor.focus.server.notification.controller;

import com.fenvidor.focus.server.auth.model.Message;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.notification.request.MoodUpdateNotification;
import com.fenvidor.focus.server.notification.request.ReviewWOWPostNotification;
import com.fenvidor.focus.server.notification.service.NotificationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The endpoints NotificationClient calls.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/notification")
public class NotificationController {

	@Autowired
	private NotificationService notificationService;

	@Autowired
	private MessageService messageService;

	@PostMapping("/mood-update")
	public ResponseEntity<Message> moodUpdate(@RequestBody MoodUpdateNotification request) {
		notificationService.moodUpdate(request);
		return new ResponseEntity<>(new Message(messageService.getMessage("notification.has.been.sent")), HttpStatus.OK);
	}

	@PostMapping("/review-wow-post")
	public ResponseEntity<Message> reviewWOWPost(@RequestBody ReviewWOWPostNotification request) {
		notificationService.reviewWOWPost(request);
		return new ResponseEntity<>(new Message(messageService.getMessage("notification.has.been.sent")), HttpStatus.OK);
	}

}
