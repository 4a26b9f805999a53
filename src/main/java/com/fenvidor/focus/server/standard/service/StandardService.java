package com.fenvidor.focus.server.standard.service;

import com.fenvidor.focus.server.standard.dto.StandardDTO;
import com.fenvidor.focus.server.standard.entity.Standard;

import java.util.List;

public interface StandardService {

	/**
	 * The standard, or null.
	 */
	Standard getStandardById(long standard_id);

	/**
	 * The standard with its grade id, or null.
	 */
	StandardDTO getStandardDTOById(long standard_id);

	/**
	 * Moves the students to the standard. Every student must be the instructor's student.
	 */
	void changeStandard(long instructor_id, long standard_id, List<Long> student_ids);

}
