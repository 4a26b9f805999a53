/*
 * Exposes one POST endpoint that turns class ids, called group ids here, into student ids. It
 * hands the request's group_ids list to ClassService.getStudentIdsByClassIds and wraps the
 * returned list in a 200 response. The controller keeps no state of its own beyond the injected
 * service.
 */
package com.fenvidor.focus.server.studentgroup.controller;

import com.fenvidor.focus.server.group.service.ClassService;
import com.fenvidor.focus.server.studentgroup.request.GetStudentsByGroupIdsRequest;

import java.util.List;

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
 * The endpoint StudentGroupClient calls. A group is a class.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/student-group")
public class StudentGroupController {

	/**
	 * Field injection: Spring sets this service after construction, so the controller must be used
	 * as a Spring bean, not built with new.
	 */
	@Autowired
	private ClassService classService;

	/**
	 * The ids of the students of the classes, each once; [] for no (or null) class ids.
	 */
	@PostMapping("/get-student-ids-by-group-ids")
	public @ResponseBody ResponseEntity<List<Long>> getStudentIdsByGroupIds(@RequestBody GetStudentsByGroupIdsRequest request) {
		// The list is passed through unchanged. Spring rejects a request with no body before this
		// line runs, because @RequestBody is required by default.
		return new ResponseEntity<>(classService.getStudentIdsByClassIds(request.getGroup_ids()), HttpStatus.OK);
	}

}
