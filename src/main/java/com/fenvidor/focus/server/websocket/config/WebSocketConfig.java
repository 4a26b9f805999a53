package com.fenvidor.focus.server.websocket.config;

import com.fenvidor.focus.server.websocket.handler.RealTimeSocketHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

/**
 * The real-time messages go out on the WebSocket endpoint /socket: a client connects to
 * /socket?id=N and receives the messages sent to id N. The origins are those the controllers allow.
 */
@Configuration
@EnableWebSocket
public class WebSocketConfig implements WebSocketConfigurer {

	@Autowired
	private RealTimeSocketHandler realTimeSocketHandler;

	@Override
	public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
		// The same origin the controllers allow in @CrossOrigin. The ?id parameter is read in
		// RealTimeSocketHandler, not here.
		registry.addHandler(realTimeSocketHandler, "/socket").setAllowedOrigins("http://localhost:8383");
	}

}
