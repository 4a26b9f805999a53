/*
 * Feign client for the instructor endpoints. It reads an instructor by id in two shapes and stores
 * new notifications. Calls forward the current Authorization header, and a 404 is decoded as null.
 */
package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.instructor.dto.InstructorDTO;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.instructor.request.GetInstructorByIdRequest;
import com.fenvidor.focus.server.instructor.request.SetNewNotificationsForInstructorRequest;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * An unknown instructor (or id 0) comes back as null.
 */
@FeignClient(name = "instructor-service", url = "${base.url}", path = "/api/instructor", dismiss404 = true)
public interface InstructorClient {
	/**
	 * Returns the InstructorDTO. getInstructorById posts the same request to another path and
	 * returns the Instructor entity instead.
	 */
	@PostMapping(value = "/get-by-id")
	InstructorDTO getById(@RequestBody GetInstructorByIdRequest request);

	@PostMapping(value = "/get-instructor-by-id")
	Instructor getInstructorById(@RequestBody GetInstructorByIdRequest request);

	@PostMapping(value = "/set-new-notifications")
	void setNewNotificationsForInstructor(@RequestBody SetNewNotificationsForInstructorRequest request);
}
