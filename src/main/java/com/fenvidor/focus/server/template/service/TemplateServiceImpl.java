package com.fenvidor.focus.server.template.service;

import com.fenvidor.focus.server.language.Language;

import org.springframework.stereotype.Service;
import org.springframework.web.util.HtmlUtils;

@Service
public class TemplateServiceImpl implements TemplateService {

	@Override
	public String getSendEmailToParentForDashboardAccessWithoutCorporate(String baseUrlCorporate, String email,
			String password, String language) {
		String url = HtmlUtils.htmlEscape(baseUrlCorporate == null ? "" : baseUrlCorporate);
		String user = HtmlUtils.htmlEscape(email == null ? "" : email);
		String pass = HtmlUtils.htmlEscape(password == null ? "" : password);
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

}
