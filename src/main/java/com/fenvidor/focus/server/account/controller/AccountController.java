/*
 * Exposes three HTTP endpoints under api/account that pass account lookups to AccountService and
 * wrap each result in a 200 response. The token endpoint hands the raw Authorization header to the
 * service. The other two read an account id from a JSON body. Cross-origin calls are allowed only
 * from the configured local origin.
 */
package com.fenvidor.focus.server.account.controller;

import com.fenvidor.focus.server.account.dto.AccountDTO;
import com.fenvidor.focus.server.account.request.GetEmailByAccountIdRequest;
import com.fenvidor.focus.server.account.response.GetEmailByAccountIdResponse;
import com.fenvidor.focus.server.account.service.AccountService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@CrossOrigin(origins="http://localhost:8383")
@RestController
@RequestMapping("api/account")
public class AccountController {
	
	@Autowired
	private AccountService accountService;
	
	@GetMapping("/get-by-token")
	public @ResponseBody ResponseEntity<AccountDTO> getByToken(@RequestHeader("Authorization") String bearToken) {
		// The header value is passed unchanged, including any scheme prefix such as "Bearer ".
		return new ResponseEntity<>(accountService.getByToken(bearToken), HttpStatus.OK);
	}
	
	@PostMapping("/get-by-id")
	public @ResponseBody ResponseEntity<AccountDTO> getById(@RequestHeader("Authorization") String bearToken, @RequestBody GetEmailByAccountIdRequest request) {
		// Spring rejects the request if the Authorization header is missing, but its value is
		// never used here; only account_id from the body selects the account. The body reuses the
		// email request type.
		return new ResponseEntity<>(accountService.getById(request.getAccount_id()), HttpStatus.OK);
	}
	
	@PostMapping("/get-email-by-account-id")
	public @ResponseBody ResponseEntity<GetEmailByAccountIdResponse> getEmailByAccountId(@RequestBody GetEmailByAccountIdRequest request) {
		// Unlike the other endpoints, no Authorization header is bound. The email string from the
		// service is wrapped in a response object built with its builder.
		return new ResponseEntity<>(GetEmailByAccountIdResponse.builder().email(accountService.getEmailByAccountId(request.getAccount_id())).build(), HttpStatus.OK);
	}

}
