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

	/**
	 * Reminder to an instructor that count WoW posts of their students have waited more than a
	 * week for approval.
	 */
	String getWoWPostOrPostsPendingApproval(String email, String firstName, long count, String language);

	/**
	 * Reminder to an instructor who has not signed in for two business days.
	 */
	String getMissingYouOnClymb(String email, String firstName, String language);

	/**
	 * Reminder to a parent that a child's profile is waiting for the parent to accept it.
	 */
	String getParentDidNotAcceptChildProfile(String email, String firstName, String language);

}
