package com.fenvidor.focus.server.instructor.controller;

import com.fenvidor.focus.server.instructor.dto.InstructorDTO;
import com.fenvidor.focus.server.instructor.request.GetInstructorByIdRequest;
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
 * The endpoint InstructorClient calls.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/instructor")
public class InstructorController {

	@Autowired
	private InstructorService instructorService;

	/**
	 * An unknown instructor (or id 0) is answered with an empty body.
	 */
	@PostMapping("/get-by-id")
	public @ResponseBody ResponseEntity<InstructorDTO> getById(@RequestBody GetInstructorByIdRequest request) {
		return new ResponseEntity<>(instructorService.getById(request.getId()), HttpStatus.OK);
	}

}
