/*
 * Feign client that lists all sub mood and standard pairs. The token argument is sent as the
 * Authorization header, so FeignConfig's interceptor leaves it as given.
 */
package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.submoodandstandard.dto.SubMoodAndStandardDTO;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;

@FeignClient(name = "sub-mood-and-standard-service", url = "${base.url}", path = "/api/sub-mood-and-standard")
public interface SubMoodAndStandardClient {
	@PostMapping(value = "/get-all")
	List<SubMoodAndStandardDTO> getAll(@RequestHeader(value = "Authorization") String token);
}
