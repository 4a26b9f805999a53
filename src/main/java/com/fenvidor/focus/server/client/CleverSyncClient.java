/*
 * Feign client that starts a full Clever sync and returns its Message. It has no dismiss404, so an
 * error status, 404 included, is thrown as an exception.
 */
package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.auth.model.Message;
import com.fenvidor.focus.server.clever.request.SyncAllRequest;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "clever-sync-service", url = "${base.url}", path = "/api/clever-sync")
public interface CleverSyncClient {
	@PostMapping(value = "/sync-all")
	Message syncAll(@RequestBody SyncAllRequest request);
}
