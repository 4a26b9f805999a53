package com.fenvidor.focus.server.twilio.config;

import com.fenvidor.focus.server.twilio.request.SmsRequest;
import com.twilio.Twilio;
import com.twilio.http.NetworkHttpClient;
import com.twilio.http.Request;
import com.twilio.http.Response;
import com.twilio.http.TwilioRestClient;
import com.twilio.rest.api.v2010.account.Message;
import com.twilio.type.PhoneNumber;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Sets up the Twilio SDK with the account's credentials (which SmsServiceImpl's phone lookups use
 * too) and sends text messages from the account's number. When twilio.base-url is set, every
 * Twilio request (api.twilio.com, lookups.twilio.com, ...) goes to that address instead, with the
 * same path, as to the stand-in stubs/TwilioStub.java.
 */
@Component
public class TwilioSmsSender {

	private final String phoneNumber;

	/**
	 * twilio.base-url must be defined, though it may be empty. With no default in the placeholder,
	 * startup fails when it is missing.
	 */
	public TwilioSmsSender(@Value("${twilio.account-sid}") String accountSid,
			@Value("${twilio.auth-token}") String authToken,
			@Value("${twilio.phone-number}") String phoneNumber,
			@Value("${twilio.base-url}") String baseUrl) {
		this.phoneNumber = phoneNumber;
		// Twilio.init sets the SDK's global credentials, so every Twilio call in the process uses
		// this account, not just this class's calls.
		Twilio.init(accountSid, authToken);
		if (baseUrl != null && !baseUrl.isBlank()) {
			// Replaces the SDK's global client after init. With a blank base URL, the SDK keeps
			// its default client.
			Twilio.setRestClient(new TwilioRestClient.Builder(accountSid, authToken)
					.httpClient(new BaseUrlHttpClient(baseUrl))
					.build());
		}
	}

	public void sendSms(SmsRequest smsRequest) {
		// The sender is the number from twilio.phone-number. create() sends the message at once.
		Message.creator(new PhoneNumber(smsRequest.getPhone_number()), new PhoneNumber(phoneNumber), smsRequest.getMessage())
				.create();
	}

	/**
	 * Sends each request to the base URL in place of the scheme and host the SDK chose.
	 */
	static class BaseUrlHttpClient extends NetworkHttpClient {

		private final String baseUrl;

		BaseUrlHttpClient(String baseUrl) {
			this.baseUrl = baseUrl.replaceAll("/+$", "");
		}

		@Override
		public Response makeRequest(Request request) {
			URI uri = URI.create(request.getUrl());
			// The raw path and query are used so their percent-encoding is kept as the SDK made
			// it.
			String url = baseUrl + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
			Request moved = new Request(request.getMethod(), url);
			// Parameters are lists per name, so every value of a repeated name is copied.
			copy(request.getQueryParams(), moved::addQueryParam);
			copy(request.getPostParams(), moved::addPostParam);
			copy(request.getHeaderParams(), moved::addHeaderParam);
			// An auth strategy takes precedence over user name and password when both are present.
			if (request.getAuthStrategy() != null) {
				moved.setAuth(request.getAuthStrategy());
			} else if (request.getUsername() != null) {
				moved.setAuth(request.getUsername(), request.getPassword());
			}
			moved.setUserAgentExtensions(request.getUserAgentExtensions());
			moved.setContentType(request.getContentType());
			moved.setBody(request.getBody());
			return super.makeRequest(moved);
		}

		private static void copy(Map<String, List<String>> params, java.util.function.BiConsumer<String, String> add) {
			params.forEach((name, values) -> values.forEach(value -> add.accept(name, value)));
		}

	}

}
