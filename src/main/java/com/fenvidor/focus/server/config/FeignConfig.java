package com.fenvidor.focus.server.config;

import feign.RequestInterceptor;
import feign.Util;
import feign.codec.Decoder;
import feign.optionals.OptionalDecoder;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.cloud.openfeign.support.HttpMessageConverterCustomizer;
import org.springframework.cloud.openfeign.support.ResponseEntityDecoder;
import org.springframework.cloud.openfeign.support.SpringDecoder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskDecorator;
import org.springframework.http.HttpHeaders;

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
			// A header set by the client method through @RequestHeader wins; forwarding only fills
			// the gap.
			if (template.headers().containsKey(HttpHeaders.AUTHORIZATION)) {
				return;
			}
			String authorization = AuthorizationHolder.get();
			// An absent or blank header is not forwarded, and the call goes out without
			// Authorization.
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
			// The value is read on the submitting thread when the task is submitted, not when it
			// runs.
			String authorization = AuthorizationHolder.get();
			return () -> {
				// The worker's earlier value is restored rather than cleared. A task run on the
				// submitting thread itself, as under a caller-runs rejection, must not wipe that
				// thread's header.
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
	 * A client with dismiss404 gets null for a 404 (or an empty collection), not the error body
	 * decoded into an empty object, so that its callers' null checks work.
	 */
	@Bean
	public Decoder feignDecoder(ObjectFactory<HttpMessageConverters> messageConverters,
			ObjectProvider<HttpMessageConverterCustomizer> customizers) {
		Decoder decoder = new OptionalDecoder(new ResponseEntityDecoder(new SpringDecoder(messageConverters, customizers)));
		// The 404 check comes before any decoding, so the error body is never read. For example, a
		// List gives [], an Optional gives empty, and a DTO gives null. Clients without dismiss404
		// throw on a 404 before reaching this decoder.
		return (response, type) -> response.status() == 404 ? Util.emptyValueOf(type) : decoder.decode(response, type);
	}

}
