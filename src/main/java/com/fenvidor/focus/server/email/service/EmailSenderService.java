package com.fenvidor.focus.server.email.service;

import jakarta.mail.MessagingException;

/**
 * Sending happens in the caller's thread.
 */
public interface EmailSenderService {

	/**
	 * Sends an HTML mail from the address of the setting mail.from (SMTP server: spring.mail.*).
	 */
	void sendHtmlMail(String to, String subject, String html) throws MessagingException;

}
