package com.fenvidor.focus.server.language;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * The language of the current request, taken from its Accept-Language header.
 */
public class Language {

	public static final String SPANISH = "es";

	public static String getLanguage() {
		return LocaleContextHolder.getLocale().getLanguage();
	}

	public static boolean isSpanish() {
		return isSpanish(getLanguage());
	}

	public static boolean isSpanish(String language) {
		return SPANISH.equalsIgnoreCase(language);
	}

}
