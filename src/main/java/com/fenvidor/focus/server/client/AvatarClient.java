/*
 * Feign client that fetches one avatar by id from this program's avatar endpoint. With dismiss404
 * and FeignConfig's decoder, a 404 reaches the caller as null, not as an exception.
 */
package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.avatar.dto.AvatarDTO;
import com.fenvidor.focus.server.avatar.request.GetByAvatarIdRequest;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * An unknown avatar comes back as null.
 */
@FeignClient(name = "avatar-service", url = "${base.url}", path = "/api/avatar", dismiss404 = true)
public interface AvatarClient {
	@PostMapping(value = "/get-by-id")
	AvatarDTO getById(@RequestBody GetByAvatarIdRequest request);
}
