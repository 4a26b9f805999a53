package com.fenvidor.focus.server.message.service;

import com.fenvidor.focus.server.message.entity.Message;

/**
 * The two getMessage overloads read different sources: messages.properties, and the message table.
 */
public interface MessageService {

	/**
	 * The text of a key of messages.properties in the request's language.
	 */
	String getMessage(String key);

	/**
	 * The single row of the message table.
	 */
	Message getMessage();

}
