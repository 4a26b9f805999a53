/*
 * Feign client for the corporate endpoints. One reads a Corporate entity by id, and the other
 * stores new notifications for it. FeignConfig forwards the current request's Authorization
 * header.
 */
package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.corporate.entity.Corporate;
import com.fenvidor.focus.server.corporate.request.SetNewNotificationsForCorporateRequest;
import com.fenvidor.focus.server.toppicks.request.GetByIdRequest;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * An unknown corporate (or id 0) comes back as null.
 */
@FeignClient(name = "corporate-service", url = "${base.url}", path = "/api/corporate", dismiss404 = true)
public interface CorporateClient {
	/**
	 * A 404 answer is decoded to null, so callers must check the result before using it.
	 */
	@PostMapping(value = "/get-by-id")
	Corporate getById(@RequestBody GetByIdRequest request);

	@PostMapping(value = "/set-new-notifications")
	void setNewNotifications(@RequestBody SetNewNotificationsForCorporateRequest request);
}
