package com.fenvidor.focus.server.security.controller;

import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.security.helper.JwtHelper;
import com.fenvidor.focus.server.security.request.LoginRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
public class LoginController {

	@Autowired
	private AuthenticationManager authenticationManager;

	@Autowired
	private JwtHelper jwtHelper;

	@Autowired
	private MessageService messageService;

	/**
	 * Checks the username and password and answers the token in the Authorization header and the
	 * refresh token in Authorization_Refresh_Token.
	 */
	@PostMapping("/login")
	public ResponseEntity<Void> login(@RequestBody LoginRequest request) {
		Authentication authentication;
		try {
			authentication = authenticationManager.authenticate(
					new UsernamePasswordAuthenticationToken(request.getUsername(), request.getPassword()));
		} catch (AuthenticationException e) {
			throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, messageService.getMessage("invalid.username.or.password"));
		}
		HttpHeaders responseHeaders = new HttpHeaders();
		responseHeaders.set("Authorization", jwtHelper.generateToken(authentication.getName()));
		responseHeaders.set("Authorization_Refresh_Token", jwtHelper.generateRefreshToken(authentication.getName()));
		return ResponseEntity.ok().headers(responseHeaders).build();
	}

}
