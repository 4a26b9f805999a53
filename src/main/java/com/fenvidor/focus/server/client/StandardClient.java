package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.standard.dto.StandardDTO;
import com.fenvidor.focus.server.standard.request.GetByStandardIdRequest;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * An unknown standard (or id 0) comes back as null.
 */
@FeignClient(name = "standard-service", url = "${base.url}", path = "/api/standard", dismiss404 = true)
public interface StandardClient {
	@PostMapping(value = "/get-by-id")
	StandardDTO getById(@RequestBody GetByStandardIdRequest request);
}
