/*
 * Serves two POST endpoints under api/access-code, each reading a student id from a JSON body and
 * passing it to AccessCodeService. One reports the status of the student's access code, and the
 * other links that code to a new instructor and parent. Neither endpoint sends the code's digits
 * to the client.
 */
package com.fenvidor.focus.server.accesscode.controller;

import com.fenvidor.focus.server.accesscode.dto.AccessCodeDTO;
import com.fenvidor.focus.server.accesscode.entity.AccessCode;
import com.fenvidor.focus.server.accesscode.request.UpdateInstructorIdAndParentIdByStudentIdRequest;
import com.fenvidor.focus.server.accesscode.service.AccessCodeService;
import com.fenvidor.focus.server.student.request.GetByStudentIdRequest;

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
 * The endpoints AccessCodeClient calls.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/access-code")
public class AccessCodeController {

	/**
	 * Field injection, so Spring must create the controller for this to be set.
	 */
	@Autowired
	private AccessCodeService accessCodeService;

	/**
	 * A student without an access code is answered with an empty body.
	 */
	@PostMapping("/get-by-student-id")
	public @ResponseBody ResponseEntity<AccessCodeDTO> getByStudentId(@RequestBody GetByStudentIdRequest request) {
		AccessCode accessCode = accessCodeService.getAccessCodeByStudentId(request.getStudent_id());
		// Only the status is copied into the DTO, so the code's digits, student and links stay out
		// of the response.
		AccessCodeDTO accessCodeDTO = accessCode == null ? null : AccessCodeDTO.builder().status(accessCode.getStatus()).build();
		// The status is 200 even when the body is null.
		return new ResponseEntity<>(accessCodeDTO, HttpStatus.OK);
	}

	/**
	 * Ids of 0 in the body clear the instructor or parent link rather than pointing it at a row.
	 */
	@PostMapping("/update-instructor-id-and-parent-id-by-student-id")
	public @ResponseBody ResponseEntity<Void> updateInstructorIdAndParentIdByStudentId(@RequestBody UpdateInstructorIdAndParentIdByStudentIdRequest request) {
		// The saved AccessCode the service returns is dropped, and a ResponseStatusException
		// thrown by the service reaches the client with its own status instead of the 200 below.
		accessCodeService.updateInstructorIdAndParentIdByStudentId(request.getStudent_id(), request.getInstructor_id(), request.getParent_id());
		// No body, only the status.
		return new ResponseEntity<>(HttpStatus.OK);
	}

}
