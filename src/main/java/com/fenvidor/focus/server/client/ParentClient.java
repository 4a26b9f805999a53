/*
 * Feign client for the parent endpoints. It reads a parent by id in two shapes, creates and
 * updates parents, and stores new notifications. FeignConfig forwards the current request's
 * Authorization header, and with dismiss404 a 404 decodes to null.
 */
package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.parent.dto.ParentCoreDTO;
import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.parent.request.CreateParentRequest;
import com.fenvidor.focus.server.parent.request.GetByParentIdRequest;
import com.fenvidor.focus.server.parent.request.SetNewNotificationsForParentRequest;
import com.fenvidor.focus.server.parent.request.UpdateParentRequest;
import com.fenvidor.focus.server.toppicks.request.GetByIdRequest;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * An unknown parent (or id 0) comes back as null.
 */
@FeignClient(name = "parent-service", url = "${base.url}", path = "/api/parent", dismiss404 = true)
public interface ParentClient {
	@PostMapping(value = "/get-by-id")
	ParentCoreDTO getById(@RequestBody GetByParentIdRequest request);

	/**
	 * Takes the toppicks GetByIdRequest rather than GetByParentIdRequest, and returns the Parent
	 * entity instead of a ParentCoreDTO.
	 */
	@PostMapping(value = "/get-parent-by-id")
	Parent getParentById(@RequestBody GetByIdRequest request);

	/**
	 * A 404 here also decodes to null, so a null result means the endpoint answered 404, not that
	 * a parent was made.
	 */
	@PostMapping(value = "/create-parent")
	Parent createParent(@RequestBody CreateParentRequest request);

	@PostMapping(value = "/update-parent")
	Parent updateParent(@RequestBody UpdateParentRequest request);

	@PostMapping(value = "/set-new-notifications")
	void setNewNotifications(@RequestBody SetNewNotificationsForParentRequest request);
}
