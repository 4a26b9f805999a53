package com.fenvidor.focus.server.template.service;

/**
 * HTML bodies of the mails the program sends, in Spanish when the language is "es" and in English
 * otherwise.
 */
public interface TemplateService {

	/**
	 * Welcome mail to a parent whose account was just made (by the Clever sync): where to sign in,
	 * the user name and the password.
	 */
	String getSendEmailToParentForDashboardAccessWithoutCorporate(String baseUrlCorporate, String email,
			String password, String language);

}
