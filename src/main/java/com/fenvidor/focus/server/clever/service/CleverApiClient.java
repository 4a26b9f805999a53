package com.fenvidor.focus.server.clever.service;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Reads Clever's Data API v3.0 ({clever.api-url}/v3.0/...) with a bearer token, through the appRestClient bean.
 * Clever wraps one record as {"data":{...}} and a list as {"data":[{"data":{...},"uri"},...],"links":[{"rel",
 * "uri"},...]}; a list is read page after page by following its "next" link. A 404 answer (an id Clever does not
 * know, or one outside the token's district) gives null for one record and an empty set for a list; other
 * errors are thrown.
 */
@Component
public class CleverApiClient {

	/**
	 * A private mapper, so unknown keys in Clever's answers never fail a read, whatever the
	 * application's shared mapper is set to.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	@Autowired
	@Qualifier("appRestClient")
	private RestTemplate restTemplate;

	@Value("${clever.api-url}")
	private String apiUrl;

	/** The record in "data" of GET {api}{path}, or null when Clever answers 404. */
	public <T> T getData(String token, String path, Class<T> type, Object... uriVariables) {
		JsonNode body = get(token, base() + path, uriVariables);
		// A 404, an empty body and "data": null all give null here.
		if (body == null || body.get("data") == null || body.get("data").isNull()) {
			return null;
		}
		return convert(body.get("data"), type);
	}

	/** The whole answer of GET {api}{path}, or null when Clever answers 404. */
	public <T> T getBody(String token, String path, Class<T> type, Object... uriVariables) {
		JsonNode body = get(token, base() + path, uriVariables);
		return body == null ? null : convert(body, type);
	}

	/** Every record of the list at GET {api}{path}, all pages; empty when Clever answers 404. */
	public <T> LinkedHashSet<T> getList(String token, String path, Class<T> type, Object... uriVariables) {
		LinkedHashSet<T> records = new LinkedHashSet<>();
		Set<String> seen = new HashSet<>();
		JsonNode page = get(token, base() + path, uriVariables);
		while (page != null) {
			JsonNode data = page.get("data");
			if (data != null && data.isArray()) {
				for (JsonNode item : data) {
					// Items come wrapped as {"data":{...},"uri"}; an item without "data" is
					// converted whole.
					JsonNode record = item.has("data") ? item.get("data") : item;
					// The LinkedHashSet keeps Clever's order and drops a record equal to one
					// already read, such as one repeated across pages.
					records.add(convert(record, type));
				}
			}
			String next = nextLink(page);
			// Stop at the last page, or when a next link repeats, so a link that points back
			// cannot loop forever.
			if (next == null || !seen.add(next)) {
				break;
			}
			// A relative next link is joined to the base, and an absolute one is used as is.
			// Passing a URI stops RestTemplate from treating the already encoded query as a
			// template and encoding it again.
			page = get(token, URI.create(next.startsWith("http") ? next : base() + next));
		}
		return records;
	}

	private String base() {
		// Trailing slashes are cut so that base + "/v3.0/..." never produces "//". A setting
		// ending in "/" or "//" loses them all.
		return apiUrl.replaceAll("/+$", "");
	}

	private static String nextLink(JsonNode page) {
		JsonNode links = page.get("links");
		if (links != null && links.isArray()) {
			for (JsonNode link : links) {
				// The first link with rel "next" and a non-null uri wins. A link without rel reads
				// as empty text and is skipped.
				if ("next".equals(link.path("rel").asText()) && link.hasNonNull("uri")) {
					return link.get("uri").asText();
				}
			}
		}
		return null;
	}

	private JsonNode get(String token, String url, Object... uriVariables) {
		try {
			// The body is fetched as bytes and parsed here, so the message converters registered
			// on the shared RestTemplate do not matter.
			return read(restTemplate.exchange(url, HttpMethod.GET, entity(token), byte[].class, uriVariables).getBody());
		} catch (HttpClientErrorException.NotFound e) {
			return null;
		}
	}

	private JsonNode get(String token, URI uri) {
		try {
			return read(restTemplate.exchange(uri, HttpMethod.GET, entity(token), byte[].class).getBody());
		} catch (HttpClientErrorException.NotFound e) {
			return null;
		}
	}

	private static HttpEntity<Void> entity(String token) {
		HttpHeaders headers = new HttpHeaders();
		headers.setBearerAuth(token);
		headers.setAccept(List.of(MediaType.APPLICATION_JSON));
		return new HttpEntity<>(headers);
	}

	private static JsonNode read(byte[] body) {
		// An empty body is treated like a 404.
		if (body == null || body.length == 0) {
			return null;
		}
		try {
			return MAPPER.readTree(body);
		} catch (IOException e) {
			// Checked parse errors are wrapped so that callers need no throws clause.
			throw new UncheckedIOException(e);
		}
	}

	private static <T> T convert(JsonNode node, Class<T> type) {
		try {
			return MAPPER.treeToValue(node, type);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
