package com.fenvidor.focus.server.grade.view;

/**
 * Projection of a grade row: its id and its name in English and Spanish.
 */
public interface GradeView {

	/**
	 * Each getter name must equal a selected column name.
	 */
	Long getGrade_id();

	String getGrade_name();

	String getGrade_name_es();

}
