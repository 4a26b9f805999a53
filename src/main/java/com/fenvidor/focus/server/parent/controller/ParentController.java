/*
 * REST endpoints under api/parent, all POST with JSON bodies and all answering 200 unless an
 * exception is thrown. Reads and writes of one parent go through ParentService. The
 * new-notifications flag for many parents is set directly through ParentRepository's bulk update.
 * get-by-id returns the reduced ParentCoreDTO, while get-parent-by-id returns the whole entity,
 * whose account and students are kept out of the JSON by @JsonIgnore.
 */
package com.fenvidor.focus.server.parent.controller;

import com.fenvidor.focus.server.parent.dto.ParentCoreDTO;
import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.parent.request.CreateParentRequest;
import com.fenvidor.focus.server.parent.repository.ParentRepository;
import com.fenvidor.focus.server.parent.request.GetByParentIdRequest;
import com.fenvidor.focus.server.parent.request.SetNewNotificationsForParentRequest;
import com.fenvidor.focus.server.parent.request.UpdateParentRequest;
import com.fenvidor.focus.server.parent.service.ParentService;
import com.fenvidor.focus.server.toppicks.request.GetByIdRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * The endpoints ParentClient calls. An unknown parent (or id 0) is answered with an empty body.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/parent")
public class ParentController {

	@Autowired
	private ParentService parentService;

	@Autowired
	private ParentRepository parentRepository;

	@PostMapping("/get-by-id")
	public @ResponseBody ResponseEntity<ParentCoreDTO> getById(@RequestBody GetByParentIdRequest request) {
		return new ResponseEntity<>(parentService.getParentCoreDTOById(request.getParent_id()), HttpStatus.OK);
	}

	@PostMapping("/get-parent-by-id")
	public @ResponseBody ResponseEntity<Parent> getParentById(@RequestBody GetByIdRequest request) {
		// Takes toppicks' GetByIdRequest rather than GetByParentIdRequest, so this body's field is
		// read through getId, not getParent_id.
		return new ResponseEntity<>(parentService.getParentById(request.getId()), HttpStatus.OK);
	}

	@PostMapping("/create-parent")
	public @ResponseBody ResponseEntity<Parent> createParent(@RequestBody CreateParentRequest request) {
		// Only the school and the contact details are set; names, registration code and account
		// stay empty.
		return new ResponseEntity<>(parentService.createParent(request), HttpStatus.OK);
	}

	@PostMapping("/update-parent")
	public @ResponseBody ResponseEntity<Parent> updateParent(@RequestBody UpdateParentRequest request) {
		// Unlike the two reads, an unknown id here ends in a 404 response instead of an empty 200.
		return new ResponseEntity<>(parentService.updateParent(request), HttpStatus.OK);
	}

	/**
	 * No parent ids changes nothing.
	 */
	@PostMapping("/set-new-notifications")
	public ResponseEntity<Void> setNewNotifications(@RequestBody SetNewNotificationsForParentRequest request) {
		// The check keeps an empty list out of the native query's IN clause.
		if (request.getParent_ids() != null && !request.getParent_ids().isEmpty()) {
			// One UPDATE statement covers all ids, and listed ids with no row simply change
			// nothing.
			parentRepository.updateNewNotificationsByIds(request.getParent_ids(), request.isNew_notifications());
		}
		// The answer is 200 even when no row was updated.
		return new ResponseEntity<>(HttpStatus.OK);
	}

}
