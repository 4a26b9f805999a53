package com.fenvidor.focus.server.wallpost.controller;

import com.fenvidor.focus.server.wallpost.request.SyncByStudentIdRequest;
import com.fenvidor.focus.server.wallpost.service.WallPostService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The endpoint WallPostClient calls.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/wall-post")
public class WallPostController {

	@Autowired
	private WallPostService wallPostService;

	/**
	 * Starts moving the student's open wall post requests to the given instructor and parent, and
	 * answers at once.
	 */
	@PostMapping("/sync-by-student-id")
	public ResponseEntity<Void> syncByStudentId(@RequestBody SyncByStudentIdRequest request) {
		wallPostService.syncWallPostRequests(request.getStudent_id(), request.getInstructor_id(), request.getParent_id());
		return ResponseEntity.ok().build();
	}

}
