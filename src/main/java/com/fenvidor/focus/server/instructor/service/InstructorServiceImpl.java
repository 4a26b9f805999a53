/*
 * Implements InstructorService by delegating to two stores: the JPA InstructorRepository for
 * entities and id lists, and InstructorCriteriaRepository for the flat InstructorDTO row. Its own
 * logic turns a missing row into null and cleans Clever id input before querying, so callers get
 * null or an empty list instead of an exception or a query on blank ids.
 */
package com.fenvidor.focus.server.instructor.service;

import com.fenvidor.focus.server.instructor.dto.InstructorDTO;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.instructor.repository.InstructorCriteriaRepository;
import com.fenvidor.focus.server.instructor.repository.InstructorRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;

@Service
public class InstructorServiceImpl implements InstructorService {

	@Autowired
	private InstructorRepository instructorRepository;

	@Autowired
	private InstructorCriteriaRepository instructorCriteriaRepository;

	@Override
	public Instructor getInstructorById(long instructor_id) {
		return instructorRepository.findByInstructorId(instructor_id);
	}

	@Override
	public InstructorDTO getById(long instructor_id) {
		try {
			// findById throws EmptyResultDataAccessException for an unknown id. Catching it here
			// gives the interface its null result, which the controller sends back as an empty
			// body.
			return instructorCriteriaRepository.findById(instructor_id);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public List<Instructor> getInstructorsBySchoolId(long school_id) {
		return instructorRepository.findBySchoolId(school_id);
	}

	@Override
	public List<Instructor> findBySchoolId(long school_id) {
		// This runs the same repository query as getInstructorsBySchoolId, so the two methods
		// always agree.
		return instructorRepository.findBySchoolId(school_id);
	}

	@Override
	public List<Long> getInstructorIdsBySchoolId(long school_id) {
		return instructorRepository.findInstructorIdsBySchoolIdOrderByInstructorIdASC(school_id);
	}

	@Override
	public List<Long> findInstructorIdsWhereInstructorNameLikeAndBySchoolId(String name, long school_id) {
		return instructorRepository.findInstructorIdsWhereInstructorNameLikeAndBySchoolId(name, school_id);
	}

	@Override
	public Instructor save(Instructor instructor) {
		return instructorRepository.save(instructor);
	}

	@Override
	public Instructor getInstructorsByCleverId(String clever_id) {
		// A null or empty id returns before any query is made.
		if (clever_id == null || clever_id.isEmpty()) {
			return null;
		}
		// The single id is wrapped in a list so findByCleverIds can be reused. When several
		// instructors share the id, the lowest instructor_id wins; for example, ids 12 and 7 give
		// 7.
		return instructorRepository.findByCleverIds(List.of(clever_id)).stream()
				.min(Comparator.comparingLong(Instructor::getInstructor_id))
				.orElse(null);
	}

	@Override
	public List<Instructor> getInstructorsByCleverIds(List<String> clever_ids) {
		// Nulls, empty strings and duplicates are dropped, so ["a", null, "", "a"] queries only
		// ["a"].
		List<String> ids = clever_ids == null ? new ArrayList<>()
				: clever_ids.stream().filter(Objects::nonNull).filter(id -> !id.isEmpty()).distinct().toList();
		// When no usable id is left, a fresh empty list is returned and findByCleverIds is never
		// called with no ids.
		if (ids.isEmpty()) {
			return new ArrayList<>();
		}
		return instructorRepository.findByCleverIds(ids);
	}

}
