/*
 * Builds one MIME message per call through JavaMailSender and sends it straight away.
 */
package com.fenvidor.focus.server.email.service;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

@Service
public class EmailSenderServiceImpl implements EmailSenderService {

	@Autowired
	JavaMailSender javaMailSender;

	/**
	 * Resolved at startup, so the bean cannot be created if mail.from is not set.
	 */
	@Value("${mail.from}")
	String from;

	@Override
	public void sendHtmlMail(String to, String subject, String html) throws MessagingException {
		MimeMessage message = javaMailSender.createMimeMessage();
		// false makes a single-part message, so it has no attachments or inline images. UTF-8
		// keeps non-ASCII text, such as Spanish accents, intact in the subject and body.
		MimeMessageHelper helper = new MimeMessageHelper(message, false, StandardCharsets.UTF_8.name());
		helper.setFrom(from);
		helper.setTo(to);
		helper.setSubject(subject);
		// true marks the body as text/html.
		helper.setText(html, true);
		javaMailSender.send(message);
	}

}
