package com.fenvidor.focus.server.student.view;

/**
 * Projection over the native "SELECT * FROM student" queries of StudentRepository; each getter
 * reads the column of the same name.
 */
public interface StudentView {

	/**
	 * The getters are boxed, so a NULL column reads as null, and unboxing it to long throws.
	 */
	Long getStudent_id();

	Long getAccount_id();

	Long getAvatar_id();

	Long getStandard_id();

	Long getInstructor_id();

	Long getParent_id();

	String getFirst_name();

	String getLast_name();

	String getLanguage();

}
