package com.fenvidor.focus.server.config;

import feign.RequestInterceptor;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskDecorator;
import org.springframework.http.HttpHeaders;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The Feign clients call this same program, whose endpoints want the caller's token: every call
 * carries the Authorization header of the request it is made for, unless the client method sets
 * one itself.
 */
@Configuration
public class FeignConfig {

	@Bean
	public RequestInterceptor authorizationForwardingInterceptor() {
		return template -> {
			if (template.headers().containsKey(HttpHeaders.AUTHORIZATION)) {
				return;
			}
			String authorization = currentAuthorization();
			if (authorization != null && !authorization.isBlank()) {
				template.header(HttpHeaders.AUTHORIZATION, authorization);
			}
		};
	}

	/**
	 * Boot puts this decorator on the executor of @Async methods: a task keeps the Authorization
	 * header of the thread that submitted it, read when it is submitted.
	 */
	@Bean
	public TaskDecorator authorizationTaskDecorator() {
		return runnable -> {
			String authorization = currentAuthorization();
			return () -> {
				String previous = AuthorizationHolder.get();
				AuthorizationHolder.set(authorization);
				try {
					runnable.run();
				} finally {
					AuthorizationHolder.set(previous);
				}
			};
		};
	}

	/**
	 * The header of the request being handled on this thread, or else the one held for it.
	 */
	static String currentAuthorization() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes instanceof ServletRequestAttributes servletAttributes) {
			HttpServletRequest request = servletAttributes.getRequest();
			String authorization = request.getHeader(HttpHeaders.AUTHORIZATION);
			if (authorization != null) {
				return authorization;
			}
		}
		return AuthorizationHolder.get();
	}

}
