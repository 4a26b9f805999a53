package com.fenvidor.focus.server.standard.service;

import com.fenvidor.focus.server.standard.dto.StandardDTO;
import com.fenvidor.focus.server.standard.entity.Standard;

import java.util.List;
import java.util.Set;

/**
 * getStandardById and getStandardDTOById return null for an unknown id, while isValidStandard
 * throws. The three band sets never share an id, since their grade ids differ.
 */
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

	/**
	 * The standards of kindergarten to grade 2 (grade band 1).
	 */
	Set<Long> getK_2StandardIds();

	/**
	 * The standards of grades 3 to 5 (grade band 2).
	 */
	Set<Long> get3_5StandardIds();

	/**
	 * The standards of grades 6 to 12 (grade bands 3 and 4).
	 */
	Set<Long> get6_12StandardIds();

	/**
	 * The standard named so, or null. Clever's grade names are understood too: "K" is
	 * "Kindergarten" and a number n is "Grade n".
	 */
	Standard getStandardByStandardName(String standard_name);

	/**
	 * The standard; an unknown one is refused with 404.
	 */
	Standard isValidStandard(long standard_id);

}
