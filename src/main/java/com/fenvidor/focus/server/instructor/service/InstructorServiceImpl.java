package com.fenvidor.focus.server.instructor.service;

import com.fenvidor.focus.server.instructor.dto.InstructorDTO;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.instructor.repository.InstructorCriteriaRepository;
import com.fenvidor.focus.server.instructor.repository.InstructorRepository;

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
			return instructorCriteriaRepository.findById(instructor_id);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

}
