package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.standard.dto.StandardDTO;
import com.fenvidor.focus.server.standard.request.GetByStandardIdRequest;

import java.util.Set;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * An unknown standard (or id 0) comes back as null.
 */
@FeignClient(name = "standard-service", url = "${base.url}", path = "/api/standard", dismiss404 = true)
public interface StandardClient {
	/**
	 * Null for id 0 or an unknown standard. The id-set methods below give an empty set on a 404
	 * instead, since the decoder returns the empty collection.
	 */
	@PostMapping(value = "/get-by-id")
	StandardDTO getById(@RequestBody GetByStandardIdRequest request);

	/**
	 * The standards of grades 3 to 5.
	 */
	@PostMapping(value = "/get-3-5-standard-ids")
	Set<Long> get3_5StandardIds();

	/**
	 * The standards of grades 6 to 12.
	 */
	@PostMapping(value = "/get-6-12-standard-ids")
	Set<Long> get6_12StandardIds();
}
