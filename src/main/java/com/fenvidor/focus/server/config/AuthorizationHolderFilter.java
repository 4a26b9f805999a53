package com.fenvidor.focus.server.config;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Keeps the request's Authorization header in AuthorizationHolder while the request is handled,
 * so that threads started meanwhile can forward it in their Feign calls.
 */
@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
public class AuthorizationHolderFilter extends OncePerRequestFilter {

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {
		// A missing header gives null, which set turns into removal. A reused request thread
		// therefore holds no earlier token.
		AuthorizationHolder.set(request.getHeader(HttpHeaders.AUTHORIZATION));
		try {
			filterChain.doFilter(request, response);
		} finally {
			// This runs even when the chain throws. Otherwise a pooled request thread would carry
			// this token into the next request it serves.
			AuthorizationHolder.clear();
		}
	}

}
