package com.fenvidor.focus.server.security.controller;

import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.security.helper.JwtHelper;
import com.fenvidor.focus.server.security.request.LoginRequest;

import io.jsonwebtoken.JwtException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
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
			// Unknown user and wrong password get the same 401 message, so the answer does not
			// tell them apart.
			throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, messageService.getMessage("invalid.username.or.password"));
		}
		// getName is the account's primary username, also after a login with the second one; the
		// tokens carry it.
		return ResponseEntity.ok().headers(jwtHelper.generateTokenHeaders(authentication.getName())).build();
	}

	/**
	 * Takes the refresh token of /login in the Authorization_Refresh_Token header and answers a new
	 * pair in the same headers as /login. An expired or wrong refresh token is refused with 401.
	 */
	@PostMapping("/refreshToken")
	public ResponseEntity<Void> refreshToken(@RequestHeader("Authorization_Refresh_Token") String refreshToken) {
		String username;
		try {
			username = jwtHelper.getUsernameFromToken(refreshToken);
		} catch (JwtException | IllegalArgumentException e) {
			// IllegalArgumentException covers an empty or blank token, which the parser refuses.
			throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, messageService.getMessage("the.user.is.not.authenticated"));
		}
		// Both tokens are new, so every refresh also extends the refresh token's life.
		return ResponseEntity.ok().headers(jwtHelper.generateTokenHeaders(username)).build();
	}

}
