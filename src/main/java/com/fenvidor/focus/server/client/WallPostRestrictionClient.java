/*
 * Feign client for a student's WOW wall restriction. One call asks whether the student is blocked;
 * the other posts to the increment-count endpoint and returns the WallPostRestrictionDTO it
 * answers. A 404 decodes to null through dismiss404.
 */
package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.wallpostreaction.response.IsBlockedResponse;
import com.fenvidor.focus.server.wallpostrestriction.dto.WallPostRestrictionDTO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * A student's block from the WOW wall, through WallPostRestrictionController; only the request's
 * student_id is read.
 */
@FeignClient(name = "wall-post-restriction-service", url = "${base.url}", path = "/api/wall-post-restriction")
public interface WallPostRestrictionClient {
	@PostMapping(value = "/is-blocked")
	IsBlockedResponse isBlocked(@RequestBody WallPostRestrictionDTO request);

	/**
	 * A 404 gives a null DTO, so callers must check the result before reading it.
	 */
	@PostMapping(value = "/increment-count")
	WallPostRestrictionDTO incrementCount(@RequestBody WallPostRestrictionDTO request);
}
