package com.fenvidor.focus.server.language;

import com.fenvidor.focus.server.grade.view.GradeView;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * The language of the current request, taken from its Accept-Language header.
 */
public class Language {

	public static final String SPANISH = "es";

	public static String getLanguage() {
		// Lowercase language code, e.g. "es" for es-MX. It is the JVM default when no locale is
		// bound.
		return LocaleContextHolder.getLocale().getLanguage();
	}

	public static boolean isSpanish() {
		return isSpanish(getLanguage());
	}

	public static boolean isSpanish(String language) {
		// Constant first, so a null language is false, not an exception.
		return SPANISH.equalsIgnoreCase(language);
	}

	/**
	 * The grade's Spanish name in Spanish, else the key itself (also for a key with no grade, such
	 * as "Total").
	 */
	public static String getGradeKey(String key, GradeView grade, String language) {
		return isSpanish(language) && grade != null ? grade.getGrade_name_es() : key;
	}

}
