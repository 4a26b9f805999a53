package com.fenvidor.focus.server.clever.controller;

import com.fenvidor.focus.server.auth.model.Message;
import com.fenvidor.focus.server.auth.service.AuthService;
import com.fenvidor.focus.server.clever.request.SyncAllRequest;
import com.fenvidor.focus.server.clever.service.school.CleverSchoolSyncService;
import com.fenvidor.focus.server.message.service.MessageService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The target of CleverSyncClient (the daily cron job, which calls it as an administrator).
 */
@RestController
@RequestMapping("api/clever-sync")
public class CleverSyncController {

	@Autowired
	private AuthService authService;

	@Autowired
	private CleverSchoolSyncService cleverSchoolSyncService;

	@Autowired
	private MessageService messageService;

	/**
	 * Syncs every school that has a Clever id, and answers when all are done. Only an administrator
	 * may ask for it.
	 */
	@PostMapping("/sync-all")
	public ResponseEntity<Message> syncAll(@RequestHeader("Authorization") String token, @RequestBody(required = false) SyncAllRequest request) {
		// Refused with 401 or 403 before any school is touched, so a non-admin call never starts a
		// sync.
		authService.isAdmin(token);
		// Runs synchronously: the request stays open until every school is done, and synced is the
		// number syncAll reports.
		int synced = cleverSchoolSyncService.syncAll();
		// The reply reads as the message text, a space, then that number.
		return new ResponseEntity<>(new Message(messageService.getMessage("the.clever.sync.is.done") + " " + synced), HttpStatus.OK);
	}

}
