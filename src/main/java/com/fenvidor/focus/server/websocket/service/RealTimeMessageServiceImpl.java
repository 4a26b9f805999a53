/*
 * Turns the three send calls into text frames through RealTimeSocketHandler. sendJsonMessage and
 * sendMessage pass the string through unchanged. sendTitleAndMessage first serializes a two-key
 * map to JSON with Jackson.
 */
package com.fenvidor.focus.server.websocket.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvidor.focus.server.websocket.handler.RealTimeSocketHandler;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RealTimeMessageServiceImpl implements RealTimeMessageService {

	private static final ObjectMapper objectMapper = new ObjectMapper();

	@Autowired
	private RealTimeSocketHandler realTimeSocketHandler;

	@Override
	public void sendJsonMessage(long id, String msg) {
		send(id, msg);
	}

	@Override
	public void sendMessage(long id, String msg) {
		send(id, msg);
	}

	@Override
	public void sendTitleAndMessage(long id, String title, String message) {
		// A LinkedHashMap keeps title before message in the JSON text.
		Map<String, String> body = new LinkedHashMap<>();
		body.put("title", title);
		body.put("message", message);
		try {
			send(id, objectMapper.writeValueAsString(body));
		} catch (JsonProcessingException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Rewraps the handler's checked IOException as unchecked, so the interface methods need no
	 * throws clause. A failure on one session ends the handler's loop, and the remaining sessions
	 * of that id get nothing.
	 */
	private void send(long id, String text) {
		try {
			realTimeSocketHandler.send(id, text);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
