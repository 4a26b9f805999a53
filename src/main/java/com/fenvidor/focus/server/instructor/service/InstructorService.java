package com.fenvidor.focus.server.instructor.service;

import com.fenvidor.focus.server.instructor.dto.InstructorDTO;
import com.fenvidor.focus.server.instructor.entity.Instructor;

import java.util.List;

/**
 * getInstructorsBySchoolId and findBySchoolId run the same repository query in
 * InstructorServiceImpl.
 */
public interface InstructorService {

	/**
	 * The instructor, or null.
	 */
	Instructor getInstructorById(long instructor_id);

	/**
	 * The instructor's row, or null.
	 */
	InstructorDTO getById(long instructor_id);

	/**
	 * The school's instructors, by first name.
	 */
	List<Instructor> getInstructorsBySchoolId(long school_id);

	/**
	 * The school's instructors, by first name.
	 */
	List<Instructor> findBySchoolId(long school_id);

	/**
	 * Ascending by instructor_id.
	 */
	List<Long> getInstructorIdsBySchoolId(long school_id);

	/**
	 * Ids of the school's instructors whose "first last" name contains the text.
	 */
	List<Long> findInstructorIdsWhereInstructorNameLikeAndBySchoolId(String name, long school_id);

	/**
	 * Use the returned instance, since on insert the database assigns instructor_id.
	 */
	Instructor save(Instructor instructor);

	/**
	 * The instructor with this Clever id (the lowest id if several), or null; an empty id gives
	 * null.
	 */
	Instructor getInstructorsByCleverId(String clever_id);

	/**
	 * The instructors holding any of the Clever ids; [] for none.
	 */
	List<Instructor> getInstructorsByCleverIds(List<String> clever_ids);

}
