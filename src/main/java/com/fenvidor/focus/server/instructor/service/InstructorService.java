package com.fenvidor.focus.server.instructor.service;

import com.fenvidor.focus.server.instructor.dto.InstructorDTO;
import com.fenvidor.focus.server.instructor.entity.Instructor;

public interface InstructorService {

	/**
	 * The instructor, or null.
	 */
	Instructor getInstructorById(long instructor_id);

	/**
	 * The instructor's row, or null.
	 */
	InstructorDTO getById(long instructor_id);

}
