package com.fenvidor.focus.server.instructor.repository;

import com.fenvidor.focus.server.instructor.dto.InstructorDTO;

import java.util.Date;
import java.util.List;

/**
 * Implemented by InstructorCriteriaRepositoryImpl. Not a Spring Data repository.
 */
public interface InstructorCriteriaRepository {

	List<Long> getInstructorIdsByGradeIdAndCreatedAtBetweenFromDateAndToDate(long grade_id, Date fromDate, Date toDate);

	/**
	 * Throws EmptyResultDataAccessException when no instructor has this id.
	 */
	InstructorDTO findById(long id);

	/**
	 * InstructorController passes the request's flag straight here, for setting and clearing
	 * alike.
	 */
	void updateNewNotificationsById(long id, boolean new_notifications);

}
