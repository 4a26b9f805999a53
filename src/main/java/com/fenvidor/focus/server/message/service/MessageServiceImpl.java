/*
 * Serves localized texts from Spring's MessageSource and the message table row through
 * MessageRepository.
 */
package com.fenvidor.focus.server.message.service;

import com.fenvidor.focus.server.message.entity.Message;
import com.fenvidor.focus.server.message.repository.MessageRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class MessageServiceImpl implements MessageService {

	@Autowired
	private MessageSource messageSource;

	@Autowired
	private MessageRepository messageRepository;

	@Override
	public String getMessage(String key) {
		// The key doubles as the default message, so an unknown key returns the key itself instead
		// of throwing NoSuchMessageException. The locale comes from LocaleContextHolder, the same
		// source Language uses.
		return messageSource.getMessage(key, null, key, LocaleContextHolder.getLocale());
	}

	@Override
	public Message getMessage() {
		return messageRepository.getMessage();
	}

}
