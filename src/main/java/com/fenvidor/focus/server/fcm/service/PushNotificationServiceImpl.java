/*
 * Sends push notifications by building an FCM message map (topic, notification, data) for each DTO
 * and posting it with RestTemplate. The URL and headers are built once per call and shared by
 * every post. The account language picks the visible texts, while data always carries both
 * languages. Posts run one after another, so an exception from one post ends the loop and the
 * later notifications are not sent.
 */
package com.fenvidor.focus.server.fcm.service;

import com.fenvidor.focus.server.fcm.dto.PushNotificationDTO;
import com.fenvidor.focus.server.language.Language;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Posts each notification as one message to the FCM HTTP v1 send API
 * (POST {fcm.url}/v1/projects/{fcm.project-id}/messages:send, bearer fcm.access-token). The
 * visible title and body are the Spanish texts for a Spanish account, the English ones otherwise;
 * the data part carries the notification's fields as strings.
 */
@Service
public class PushNotificationServiceImpl implements PushNotificationService {

	@Autowired
	@Qualifier("appRestClient")
	private RestTemplate restTemplate;

	@Value("${fcm.url}")
	private String fcmUrl;

	@Value("${fcm.project-id}")
	private String projectId;

	@Value("${fcm.access-token}")
	private String accessToken;

	@Override
	public void sendPushNotifications(List<PushNotificationDTO> pushNotifications) {
		// Trailing slashes are stripped so the join has no double slash: a base ending in "/" plus
		// "/v1/projects/" + projectId gives a single "/" between them.
		String url = fcmUrl.replaceAll("/+$", "") + "/v1/projects/" + projectId + "/messages:send";
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		// With a missing or blank token no Authorization header is sent at all.
		if (accessToken != null && !accessToken.isBlank()) {
			headers.setBearerAuth(accessToken);
		}
		for (PushNotificationDTO pushNotification : pushNotifications) {
			// The v1 API wants the message wrapped under a "message" key. The response body is
			// read as a String and then dropped.
			restTemplate.postForObject(url, new HttpEntity<>(Map.of("message", message(pushNotification)), headers), String.class);
		}
	}

	private static Map<String, Object> message(PushNotificationDTO pushNotification) {
		boolean spanish = Language.isSpanish(pushNotification.getLanguage());
		Map<String, String> notification = new LinkedHashMap<>();
		// Null texts are skipped by put, so a missing Spanish title leaves no title key for a
		// Spanish account; there is no fallback to the English text.
		put(notification, "title", spanish ? pushNotification.getTitle_es() : pushNotification.getTitle());
		put(notification, "body", spanish ? pushNotification.getMessage_es() : pushNotification.getMessage());

		// FCM takes only string values in data, and no nulls.
		Map<String, String> data = new LinkedHashMap<>();
		// notification_id is a primitive long, so this key is always present, with "0" when it was
		// never set.
		put(data, "notification_id", String.valueOf(pushNotification.getNotification_id()));
		put(data, "title", pushNotification.getTitle());
		put(data, "title_es", pushNotification.getTitle_es());
		put(data, "message", pushNotification.getMessage());
		put(data, "message_es", pushNotification.getMessage_es());
		put(data, "format_text", pushNotification.getFormat_text());
		// The enum goes by its name, matching how NotificationType is written elsewhere.
		put(data, "screen_type", pushNotification.getScreen_type() == null ? null : pushNotification.getScreen_type().name());
		put(data, "language", pushNotification.getLanguage());
		// createdAt becomes an ISO-8601 UTC instant; for example, epoch millisecond 0 gives
		// "1970-01-01T00:00:00Z".
		put(data, "createdAt", pushNotification.getCreatedAt() == null ? null : Instant.ofEpochMilli(pushNotification.getCreatedAt().getTime()).toString());

		Map<String, Object> message = new LinkedHashMap<>();
		message.put("topic", pushNotification.getTopic());
		message.put("notification", notification);
		message.put("data", data);
		return message;
	}

	/**
	 * Skips null values, so a null field simply leaves its key out of the map.
	 */
	private static void put(Map<String, String> map, String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
	}

}
