package com.fenvidor.focus.server.screen.view;

/**
 * Projection of a screen row: its id and its name in English and Spanish.
 */
public interface ScreenView {

	/**
	 * Each getter name matches a column the native query selects.
	 */
	Long getScreen_id();

	String getName();

	String getName_es();

}
