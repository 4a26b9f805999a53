package com.fenvidor.focus.server.instructor.view;

/**
 * Projection of instructor rows returned by InstructorRepository.
 */
public interface InstructorView {

	Long getInstructor_id();

	String getFirst_name();

	String getLast_name();

	/**
	 * Boxed, so a null column reads as null rather than 0.
	 */
	Long getAccount_id();

	String getRegistration_code();

}
