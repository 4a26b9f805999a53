package com.fenvidor.focus.server.websocket.service;

/**
 * Sends messages to the clients connected to /socket?id=N. The id is a bare number: the callers
 * use student, instructor, parent and corporate ids alike.
 */
public interface RealTimeMessageService {

	/**
	 * Sends the text, which is already JSON, as it is.
	 */
	void sendJsonMessage(long id, String msg);

	/**
	 * Sends the text as it is, just like sendJsonMessage.
	 */
	void sendMessage(long id, String msg);

	/**
	 * Sends {"title": title, "message": message}.
	 */
	void sendTitleAndMessage(long id, String title, String message);

}
