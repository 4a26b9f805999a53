/*
 * Talks to Clever's OAuth host for two kinds of tokens. Both methods build Basic-auth headers from
 * the client id and secret, call the host through the appRestClient bean, read the answer as raw
 * bytes and parse it with one shared mapper. The district lookup returns the first listed token
 * that belongs to the district and is not empty. The code exchange posts a JSON grant and returns
 * Clever's token answer. A missing answer or a refused request gives null; unreadable JSON is
 * thrown as UncheckedIOException.
 */
package com.fenvidor.focus.server.clever.service;

import com.fenvidor.focus.server.clever.model.AccessToken;
import com.fenvidor.focus.server.clever.model.CleverStudentToken;
import com.fenvidor.focus.server.clever.request.CleverCodeRequest;
import com.fenvidor.focus.server.utils.AppUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Clever's OAuth host ({clever.oauth-url}), with the application's client id and secret as Basic auth:
 * GET /oauth/tokens?owner_type=district&district={id} lists the district's token, and POST /oauth/tokens
 * exchanges a sign-in code for the user's token.
 */
@Service
public class CleverServiceImpl implements CleverService {

	/**
	 * Unknown fields are ignored, so extra properties in Clever's answers do not make parsing
	 * fail.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	@Autowired
	@Qualifier("appRestClient")
	private RestTemplate restTemplate;

	@Value("${clever.oauth-url}")
	private String oauthUrl;

	@Value("${clever.client-id}")
	private String clientId;

	@Value("${clever.client-secret}")
	private String clientSecret;

	/**
	 * Sent as redirect_uri whenever the sign-in request carries none.
	 */
	@Value("${clever.redirect-url}")
	private String redirectUrl;

	@Override
	public AccessToken getAccessTokenByDistrictCleverId(String districtCleverId) {
		// A null or empty id returns null before any call is made.
		if (AppUtils.isNullOrEmpty(districtCleverId)) {
			return null;
		}
		JsonNode body;
		try {
			// The id fills the {district} template variable, so RestTemplate encodes it rather
			// than pasting it into the query.
			body = read(restTemplate.exchange(base() + "/oauth/tokens?owner_type=district&district={district}",
					HttpMethod.GET, new HttpEntity<>(headers()), byte[].class, districtCleverId).getBody());
		} catch (HttpClientErrorException.NotFound e) {
			// Only a 404 gives null; any other HTTP error propagates to the caller.
			return null;
		}
		// path() never returns null, so a body without "data", or with a non-array "data", returns
		// null instead of throwing.
		if (body == null || !body.path("data").isArray()) {
			return null;
		}
		for (JsonNode item : body.get("data")) {
			AccessToken accessToken = MAPPER.convertValue(item, AccessToken.class);
			// A token belongs to the district when it names no owner id or names this one. For
			// example, a token with owner id "a" is skipped when the district asked for is "b".
			boolean ownDistrict = accessToken.getOwner() == null || accessToken.getOwner().getId() == null
					|| districtCleverId.equals(accessToken.getOwner().getId());
			// The first match in Clever's order wins; a match with an empty access_token is passed
			// over.
			if (ownDistrict && !AppUtils.isNullOrEmpty(accessToken.getAccess_token())) {
				return accessToken;
			}
		}
		return null;
	}

	@Override
	public CleverStudentToken getStudentTokenByCleverCode(CleverCodeRequest request) {
		// A null request or an empty code returns null without calling Clever.
		if (request == null || AppUtils.isNullOrEmpty(request.getCode())) {
			return null;
		}
		Map<String, String> grant = new LinkedHashMap<>();
		grant.put("code", request.getCode());
		grant.put("grant_type", "authorization_code");
		// An empty or null redirect_uri falls back to the clever.redirect-url setting.
		grant.put("redirect_uri", AppUtils.isNullOrEmpty(request.getRedirect_uri()) ? redirectUrl : request.getRedirect_uri());
		HttpHeaders headers = headers();
		headers.setContentType(MediaType.APPLICATION_JSON);
		try {
			byte[] json = MAPPER.writeValueAsBytes(grant);
			JsonNode body = read(restTemplate.exchange(base() + "/oauth/tokens", HttpMethod.POST,
					new HttpEntity<>(json, headers), byte[].class).getBody());
			// An answer that succeeds but has no access_token also gives null.
			if (body == null || !body.hasNonNull("access_token")) {
				return null;
			}
			return MAPPER.treeToValue(body, CleverStudentToken.class);
		} catch (HttpClientErrorException e) {
			// Clever answers 400 or 401 (invalid_grant) for an unknown or used code or a wrong redirect address.
			return null;
		} catch (IOException e) {
			// Covers failures in writing the grant or converting the answer; parse errors already
			// arrive unchecked from read().
			throw new UncheckedIOException(e);
		}
	}

	private String base() {
		// Trailing slashes are stripped, so "/oauth/tokens" is appended without producing a double
		// slash.
		return oauthUrl.replaceAll("/+$", "");
	}

	private HttpHeaders headers() {
		HttpHeaders headers = new HttpHeaders();
		// A null id or secret is sent as an empty string, so the header is still built.
		headers.setBasicAuth(clientId == null ? "" : clientId, clientSecret == null ? "" : clientSecret);
		headers.setAccept(List.of(MediaType.APPLICATION_JSON));
		return headers;
	}

	private static JsonNode read(byte[] body) {
		// A null or empty body gives null, which both callers treat as "no token".
		if (body == null || body.length == 0) {
			return null;
		}
		try {
			return MAPPER.readTree(body);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
