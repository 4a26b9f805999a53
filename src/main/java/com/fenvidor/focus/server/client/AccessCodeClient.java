/*
 * Feign client for this program's access-code endpoints. FeignConfig adds the current request's
 * Authorization header, and with dismiss404 a 404 answer is decoded as null instead of being
 * thrown.
 */
package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.accesscode.dto.AccessCodeDTO;
import com.fenvidor.focus.server.accesscode.request.UpdateInstructorIdAndParentIdByStudentIdRequest;
import com.fenvidor.focus.server.student.request.GetByStudentIdRequest;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * A student without an access code comes back as null.
 */
@FeignClient(name = "access-code-service", url = "${base.url}", path = "/api/access-code", dismiss404 = true)
public interface AccessCodeClient {
	@PostMapping(value = "/get-by-student-id")
	AccessCodeDTO getByStudentId(@RequestBody GetByStudentIdRequest request);

	/**
	 * Returns nothing, so the caller cannot tell from the answer whether any record changed.
	 */
	@PostMapping(value = "/update-instructor-id-and-parent-id-by-student-id")
	void updateInstructorIdAndParentIdByStudentId(@RequestBody UpdateInstructorIdAndParentIdByStudentIdRequest request);
}
