/*
 * Runs once per request. When a token is present, JwtHelper turns it into a username and
 * UserDetailsService turns that into the account, which is stored in the security context for the
 * rest of the request. A failure is handed to the MVC exception resolver so it becomes a 401 like
 * a controller error, since an exception thrown from a filter does not pass through the
 * controllers' exception handling.
 */
package com.fenvidor.focus.server.security.filter;

import com.fenvidor.focus.server.security.helper.JwtHelper;

import io.jsonwebtoken.JwtException;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.servlet.HandlerExceptionResolver;

/**
 * Reads the token of the Authorization header (a leading "Bearer " is optional) and authenticates
 * the request as its account. A request without the header goes on unauthenticated; one with a
 * bad or expired token is answered 401.
 */
public class JWTAuthorizationFilter extends OncePerRequestFilter {

	/**
	 * Writes error responses the same way the controllers' exception handling does.
	 */
	private final HandlerExceptionResolver exceptionResolver;

	@Autowired
	private JwtHelper jwtHelper;

	@Autowired
	private UserDetailsService userDetailsService;

	public JWTAuthorizationFilter(HandlerExceptionResolver exceptionResolver) {
		this.exceptionResolver = exceptionResolver;
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {
		String token = request.getHeader(HttpHeaders.AUTHORIZATION);
		// A blank header is treated like a missing one, so the request continues unauthenticated.
		if (token != null && !token.isBlank()) {
			try {
				// The account must still exist: a valid token for a removed username ends in
				// UsernameNotFoundException and a 401.
				UserDetails user = userDetailsService.loadUserByUsername(jwtHelper.getUsernameFromToken(token));
				// No credentials are kept, since the signed token alone proved the identity.
				SecurityContextHolder.getContext().setAuthentication(
						new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
			} catch (JwtException | IllegalArgumentException | UsernameNotFoundException e) {
				// The handler argument is null because no controller has been chosen yet; the
				// resolver writes the 401 response itself.
				exceptionResolver.resolveException(request, response, null,
						new ResponseStatusException(HttpStatus.UNAUTHORIZED, e.getMessage()));
				// Stops here without continuing the chain, so the request never reaches a
				// controller.
				return;
			}
		}
		// Requests without a token also get here; whether an endpoint allows them is left to the
		// rest of the security chain.
		filterChain.doFilter(request, response);
	}

}
