package com.fenvidor.focus.server.websocket.handler;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Holds the open /socket sessions by the id each client gave (?id=N). A session without a numeric
 * id is closed. Clients only listen: what they send is ignored.
 */
@Component
public class RealTimeSocketHandler extends TextWebSocketHandler {

	/**
	 * One id can have several open sessions. The map and sets are concurrent because connects,
	 * closes and sends arrive on different threads.
	 */
	private final Map<Long, Set<WebSocketSession>> sessions = new ConcurrentHashMap<>();

	@Override
	public void afterConnectionEstablished(WebSocketSession session) throws IOException {
		Long id = id(session);
		if (id == null) {
			// Closed before it enters the map, so send never sees it.
			session.close(CloseStatus.BAD_DATA);
			return;
		}
		sessions.computeIfAbsent(id, key -> ConcurrentHashMap.newKeySet()).add(session);
	}

	@Override
	public void afterConnectionClosed(WebSocketSession session, CloseStatus status) {
		Long id = id(session);
		if (id != null) {
			// Removes the session and, in the same atomic step, drops the id once its last session
			// is gone, because returning null removes the key.
			sessions.computeIfPresent(id, (key, set) -> {
				set.remove(session);
				return set.isEmpty() ? null : set;
			});
		}
	}

	/**
	 * Sends the text to every open session of this id; nothing happens when there is none.
	 */
	public void send(long id, String text) throws IOException {
		for (WebSocketSession session : sessions.getOrDefault(id, Set.of())) {
			// A WebSocketSession does not allow concurrent sendMessage calls, so sends to one
			// session are serialised by locking on it.
			synchronized (session) {
				// A session can close before afterConnectionClosed removes it from the set.
				if (session.isOpen()) {
					session.sendMessage(new TextMessage(text));
				}
			}
		}
	}

	private static Long id(WebSocketSession session) {
		if (session.getUri() == null) {
			return null;
		}
		// When id appears twice the first one is used. A missing or non-numeric id gives null, and
		// the connection is then closed with BAD_DATA.
		String id = UriComponentsBuilder.fromUri(session.getUri()).build().getQueryParams().getFirst("id");
		try {
			return id == null ? null : Long.valueOf(id);
		} catch (NumberFormatException e) {
			return null;
		}
	}

}
