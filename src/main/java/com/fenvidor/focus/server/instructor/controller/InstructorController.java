/*
 * Exposes instructor lookups and the new-notifications flag over POST endpoints under
 * api/instructor, each reading its arguments from a JSON body. The two lookups go through
 * InstructorService: one returns the flat InstructorDTO row and the other returns the JPA entity.
 * The flag update goes straight to InstructorCriteriaRepository.
 */
package com.fenvidor.focus.server.instructor.controller;

import com.fenvidor.focus.server.instructor.dto.InstructorDTO;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.instructor.repository.InstructorCriteriaRepository;
import com.fenvidor.focus.server.instructor.request.GetInstructorByIdRequest;
import com.fenvidor.focus.server.instructor.request.SetNewNotificationsForInstructorRequest;
import com.fenvidor.focus.server.instructor.service.InstructorService;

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
 * The endpoints InstructorClient calls.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/instructor")
public class InstructorController {

	@Autowired
	private InstructorService instructorService;

	/**
	 * Only the set-new-notifications endpoint uses this, and it skips InstructorService.
	 */
	@Autowired
	private InstructorCriteriaRepository instructorCriteriaRepository;

	/**
	 * An unknown instructor (or id 0) is answered with an empty body.
	 */
	@PostMapping("/get-by-id")
	public @ResponseBody ResponseEntity<InstructorDTO> getById(@RequestBody GetInstructorByIdRequest request) {
		// The status is 200 whether or not the instructor exists, so callers must test the body
		// for null, not the status.
		return new ResponseEntity<>(instructorService.getById(request.getId()), HttpStatus.OK);
	}

	/**
	 * An unknown instructor (or id 0) is answered with an empty body.
	 */
	@PostMapping("/get-instructor-by-id")
	public @ResponseBody ResponseEntity<Instructor> getInstructorById(@RequestBody GetInstructorByIdRequest request) {
		// The entity is serialized as is, but account and standards are marked @JsonIgnore, so the
		// caller sees account_id only through getAccount_id.
		return new ResponseEntity<>(instructorService.getInstructorById(request.getId()), HttpStatus.OK);
	}

	@PostMapping("/set-new-notifications")
	public ResponseEntity<Void> setNewNotificationsForInstructor(@RequestBody SetNewNotificationsForInstructorRequest request) {
		// Once the update call returns, the answer is 200 with no body. Nothing is read back to
		// confirm the change.
		instructorCriteriaRepository.updateNewNotificationsById(request.getInstructor_id(), request.isNew_notifications());
		return new ResponseEntity<>(HttpStatus.OK);
	}

}
