package com.fenvidor.focus.server.instructor.view;

/**
 * Projection of instructor rows returned by InstructorRepository.
 */
public interface InstructorView {
}
