/*
 * Builds each mail body as one HTML string and picks Spanish or English with Language.isSpanish.
 * Every value placed into the HTML is first turned from null into an empty string and then escaped
 * with HtmlUtils.htmlEscape, so characters such as < or & show as text. The three reminders share
 * greeting for their first line and closing for the sign-off, and closing also ends the body and
 * html tags. The parent welcome mail writes its whole text itself.
 */
package com.fenvidor.focus.server.template.service;

import com.fenvidor.focus.server.language.Language;

import org.springframework.stereotype.Service;
import org.springframework.web.util.HtmlUtils;

@Service
public class TemplateServiceImpl implements TemplateService {

	@Override
	public String getSendEmailToParentForDashboardAccessWithoutCorporate(String baseUrlCorporate, String email,
			String password, String language) {
		// Escaping matters twice for the URL, because it sits inside the href attribute, where a
		// quote would end the attribute, and again as the link text. A null base URL gives an
		// empty link rather than the word null.
		String url = HtmlUtils.htmlEscape(baseUrlCorporate == null ? "" : baseUrlCorporate);
		String user = HtmlUtils.htmlEscape(email == null ? "" : email);
		String pass = HtmlUtils.htmlEscape(password == null ? "" : password);
		// Any language for which Language.isSpanish is false gets the English text below.
		if (Language.isSpanish(language)) {
			return "<html><body>"
					+ "<p>Hola:</p>"
					+ "<p>La escuela de tu hijo o hija usa Clymb, y te hemos creado una cuenta para que puedas "
					+ "seguir su progreso desde el panel para familias.</p>"
					+ "<p>Entra en <a href=\"" + url + "\">" + url + "</a> con estos datos:</p>"
					+ "<p>Usuario: <b>" + user + "</b><br>Contrase&ntilde;a: <b>" + pass + "</b></p>"
					+ "<p>Te recomendamos cambiar la contrase&ntilde;a despu&eacute;s de entrar por primera vez.</p>"
					+ "<p>El equipo de Clymb</p>"
					+ "</body></html>";
		}
		return "<html><body>"
				+ "<p>Hello,</p>"
				+ "<p>Your child's school uses Clymb, and we have made an account for you so that you can "
				+ "follow your child's progress on the family dashboard.</p>"
				+ "<p>Sign in at <a href=\"" + url + "\">" + url + "</a> with these details:</p>"
				+ "<p>User name: <b>" + user + "</b><br>Password: <b>" + pass + "</b></p>"
				+ "<p>Please change the password after you sign in for the first time.</p>"
				+ "<p>The Clymb team</p>"
				+ "</body></html>";
	}

	/**
	 * "Hi Ana," / "Hola, Ana:", or the greeting alone when there is no name.
	 */
	private static String greeting(String firstName, boolean spanish) {
		// A blank name is handled like a missing one, and the name is trimmed before escaping: "
		// Ana & Co " becomes "Hi Ana &amp; Co,", while " " gives "Hello," or "Hola:".
		String name = firstName == null || firstName.isBlank() ? "" : HtmlUtils.htmlEscape(firstName.trim());
		if (spanish) {
			return "<p>" + (name.isEmpty() ? "Hola:" : "Hola, " + name + ":") + "</p>";
		}
		return "<p>" + (name.isEmpty() ? "Hello," : "Hi " + name + ",") + "</p>";
	}

	/**
	 * The closing lines: the team's name and the address the mail went to.
	 */
	private static String closing(String email, boolean spanish) {
		// closing ends the document, so each caller must put it last and must not add closing tags
		// of its own. A null address prints an empty address in the sign-off line.
		String to = HtmlUtils.htmlEscape(email == null ? "" : email);
		if (spanish) {
			return "<p>El equipo de Clymb</p>"
					+ "<p style=\"font-size:small;color:#777\">Este aviso se ha enviado a " + to + ".</p>"
					+ "</body></html>";
		}
		return "<p>The Clymb team</p>"
				+ "<p style=\"font-size:small;color:#777\">This reminder was sent to " + to + ".</p>"
				+ "</body></html>";
	}

	@Override
	public String getWoWPostOrPostsPendingApproval(String email, String firstName, long count, String language) {
		// Only a count of exactly 1 gets the singular sentence; every other count, 0 included,
		// gets the plural, so 0 reads "<b>0</b> WoW posts ... have been waiting".
		boolean spanish = Language.isSpanish(language);
		if (spanish) {
			return "<html><body>"
					+ greeting(firstName, true)
					+ (count == 1
							? "<p><b>1</b> publicaci&oacute;n WoW de tus estudiantes lleva m&aacute;s de una semana "
									+ "esperando tu aprobaci&oacute;n.</p>"
							: "<p><b>" + count + "</b> publicaciones WoW de tus estudiantes llevan m&aacute;s de una "
									+ "semana esperando tu aprobaci&oacute;n.</p>")
					+ "<p>Entra en Clymb para revisarlas: tus estudiantes las ver&aacute;n en el muro en cuanto las "
					+ "apruebes.</p>"
					+ closing(email, true);
		}
		// The English branch follows the Spanish one sentence for sentence, so a wording change
		// needs making in both.
		return "<html><body>"
				+ greeting(firstName, false)
				+ (count == 1
						? "<p><b>1</b> WoW post from your students has been waiting for your approval for more than a "
								+ "week.</p>"
						: "<p><b>" + count + "</b> WoW posts from your students have been waiting for your approval for "
								+ "more than a week.</p>")
				+ "<p>Sign in to Clymb to review them: your students will see them on the wall as soon as you "
				+ "approve them.</p>"
				+ closing(email, false);
	}

	@Override
	public String getMissingYouOnClymb(String email, String firstName, String language) {
		// This text has no number in it; the name and the address are the only user data.
		boolean spanish = Language.isSpanish(language);
		if (spanish) {
			return "<html><body>"
					+ greeting(firstName, true)
					+ "<p>Hace un par de d&iacute;as que no te vemos por Clymb. Los registros de &aacute;nimo y las "
					+ "publicaciones de tus estudiantes te est&aacute;n esperando.</p>"
					+ "<p>Entra cuando puedas para ver c&oacute;mo les va.</p>"
					+ closing(email, true);
		}
		return "<html><body>"
				+ greeting(firstName, false)
				+ "<p>We have not seen you on Clymb for a couple of days. Your students' mood check-ins and posts "
				+ "are waiting for you.</p>"
				+ "<p>Sign in when you can to see how they are doing.</p>"
				+ closing(email, false);
	}

	@Override
	public String getParentDidNotAcceptChildProfile(String email, String firstName, String language) {
		boolean spanish = Language.isSpanish(language);
		if (spanish) {
			return "<html><body>"
					+ greeting(firstName, true)
					+ "<p>Tu hijo o hija se ha unido a Clymb y su perfil est&aacute; esperando a que lo aceptes.</p>"
					+ "<p>Entra en Clymb y acepta el perfil para que pueda empezar a usar la aplicaci&oacute;n.</p>"
					+ closing(email, true);
		}
		return "<html><body>"
				+ greeting(firstName, false)
				+ "<p>Your child has joined Clymb, and their profile is waiting for you to accept it.</p>"
				+ "<p>Sign in to Clymb and accept the profile so that your child can start using the app.</p>"
				+ closing(email, false);
	}

}
