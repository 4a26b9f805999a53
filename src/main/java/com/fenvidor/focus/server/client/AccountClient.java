/*
 * Feign client that looks up accounts in this program's account endpoints, by the caller's token
 * or by id. Through dismiss404 and FeignConfig's decoder, a 404 is decoded as null.
 */
package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.account.dto.AccountDTO;
import com.fenvidor.focus.server.account.request.GetEmailByAccountIdRequest;
import com.fenvidor.focus.server.account.response.GetEmailByAccountIdResponse;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;

/**
 * An unknown account comes back as null.
 */
@FeignClient(name = "account-service", url = "${base.url}", path = "/api/account", dismiss404 = true)
public interface AccountClient {
	/**
	 * The token is sent as given as the Authorization header, so FeignConfig's interceptor does
	 * not replace it with the current request's header.
	 */
	@GetMapping(value = "/get-by-token")
	AccountDTO getByToken(@RequestHeader(value = "Authorization") String token);

	@PostMapping(value = "/get-by-id")
	AccountDTO getById(@RequestBody GetEmailByAccountIdRequest request);

	@PostMapping(value = "/get-email-by-account-id")
	GetEmailByAccountIdResponse getEmailByAccountId(@RequestHeader(value = "Authorization") String token, @RequestBody GetEmailByAccountIdRequest request);

}
