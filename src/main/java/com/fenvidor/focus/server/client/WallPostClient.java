package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.wallpost.request.SyncByStudentIdRequest;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Tells the wall posts of a student about the student's new instructor and parent, through
 * WallPostController.
 */
@FeignClient(name = "wall-post-service", url = "${base.url}", path = "/api/wall-post")
public interface WallPostClient {
	/**
	 * Returns nothing, and without dismiss404 any error status throws, so a failed sync reaches
	 * the caller.
	 */
	@PostMapping(value = "/sync-by-student-id")
	void syncByStudentId(@RequestBody SyncByStudentIdRequest request);
}
