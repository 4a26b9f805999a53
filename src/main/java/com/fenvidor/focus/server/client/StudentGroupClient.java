package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.studentgroup.request.GetStudentsByGroupIdsRequest;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * A group is a class. The answer is never null: no ids, or classes without students, give [].
 */
@FeignClient(name = "student-group-service", url = "${base.url}", path = "/api/student-group")
public interface StudentGroupClient {
	/**
	 * There is no dismiss404, so a failure throws a FeignException. A normal answer is at least
	 * [], so callers may iterate it directly.
	 */
	@PostMapping(value = "/get-student-ids-by-group-ids")
	List<Long> getStudentIdsByGroupIds(@RequestBody GetStudentsByGroupIdsRequest request);
}
