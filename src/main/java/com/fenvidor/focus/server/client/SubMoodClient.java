/*
 * Feign client that lists all sub moods. It sends the given token as the Authorization header,
 * which FeignConfig's interceptor leaves in place instead of forwarding its own.
 */
package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.submood.dto.SubMoodDTO;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;

@FeignClient(name = "sub-mood-service", url = "${base.url}", path = "/api/sub-mood")
public interface SubMoodClient {
	@PostMapping(value = "/get-all-sub-moods")
	List<SubMoodDTO> getAllSubMoods(@RequestHeader(value = "Authorization") String token);
}
