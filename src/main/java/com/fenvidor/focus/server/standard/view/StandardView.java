package com.fenvidor.focus.server.standard.view;

/**
 * Projection over the standard table's columns.
 */
public interface StandardView {

	Long getStandard_id();

	String getStandard_name();

	/**
	 * Boxed: null for a standard without a grade, unlike StandardDTO's 0.
	 */
	Long getGrade_id();

}
