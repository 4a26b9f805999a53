/*
 * Looks up standards, maps them to DTOs, resolves names including short grade forms such as K or
 * 3, and moves students between standards. Lookups by id go through getStandardById, which gives
 * null for an unknown id; the DTO and validation methods build on it. changeStandard checks every
 * input before it writes anything. The three band methods feed fixed grade-id lists to one native
 * query.
 */
package com.fenvidor.focus.server.standard.service;

import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.standard.dto.StandardDTO;
import com.fenvidor.focus.server.standard.entity.Standard;
import com.fenvidor.focus.server.standard.repository.StandardJPARepository;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.repository.StudentRepository;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.server.ResponseStatusException;

@Service
public class StandardServiceImpl implements StandardService {

	/**
	 * Grade ids (the grade table) of the three standard bands.
	 */
	private static final List<Long> K_2_GRADE_IDS = List.of(1L);
	private static final List<Long> _3_5_GRADE_IDS = List.of(2L);
	private static final List<Long> _6_12_GRADE_IDS = List.of(3L, 4L);

	@Autowired
	private StandardJPARepository standardJPARepository;

	@Autowired
	private StudentRepository studentRepository;

	@Autowired
	private MessageService messageService;

	@Override
	public Standard getStandardById(long standard_id) {
		return standardJPARepository.findByStandardId(standard_id);
	}

	@Override
	public StandardDTO getStandardDTOById(long standard_id) {
		Standard standard = getStandardById(standard_id);
		if (standard == null) {
			return null;
		}
		// A standard without a grade gets grade_id 0 instead of failing on getGrade().
		return StandardDTO.builder()
				.standard_id(standard.getStandard_id())
				.standard_name(standard.getStandard_name())
				.grade_id(standard.getGrade() == null ? 0 : standard.getGrade().getGrade_id())
				.build();
	}

	@Override
	@Transactional
	public void changeStandard(long instructor_id, long standard_id, List<Long> student_ids) {
		// Duplicates and nulls are dropped first so the size check below compares distinct ids:
		// [5, 5, null, 7] becomes {5, 7}, and two found students pass.
		Set<Long> ids = student_ids == null ? new LinkedHashSet<>() : new LinkedHashSet<>(student_ids);
		ids.removeIf(Objects::isNull);
		if (ids.isEmpty()) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.student.ids.should.not.be.empty"));
		}
		Standard standard = getStandardById(standard_id);
		if (standard == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.standard.is.not.found"));
		}
		List<Student> students = studentRepository.findByStudentIdIn(new ArrayList<>(ids));
		// Fewer students found than ids means at least one id has no student row, so nothing is
		// changed.
		if (students.size() != ids.size()) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.student.is.not.found"));
		}
		// Ownership is checked for all students before any is modified, so one student of another
		// instructor leaves every student unchanged.
		for (Student student : students) {
			if (student.getInstructor_id() != instructor_id) {
				throw new ResponseStatusException(HttpStatus.FORBIDDEN, messageService.getMessage("the.student.does.not.belong.to.the.instructor"));
			}
		}
		for (Student student : students) {
			student.setStandard(standard);
		}
		// Runs inside the @Transactional method, so the saves commit together or not at all.
		studentRepository.saveAll(students);
	}

	@Override
	public Set<Long> getK_2StandardIds() {
		return new LinkedHashSet<>(standardJPARepository.findStandardIdsByGradeIds(K_2_GRADE_IDS));
	}

	@Override
	public Set<Long> get3_5StandardIds() {
		return new LinkedHashSet<>(standardJPARepository.findStandardIdsByGradeIds(_3_5_GRADE_IDS));
	}

	@Override
	public Set<Long> get6_12StandardIds() {
		return new LinkedHashSet<>(standardJPARepository.findStandardIdsByGradeIds(_6_12_GRADE_IDS));
	}

	@Override
	public Standard getStandardByStandardName(String standard_name) {
		if (standard_name == null || standard_name.isBlank()) {
			return null;
		}
		String name = standard_name.trim();
		// The exact stored name is tried first, so a standard literally named "K" or "3" wins over
		// the mappings below.
		Standard standard = standardJPARepository.findByStandardName(name);
		if (standard != null) {
			return standard;
		}
		if (name.equalsIgnoreCase("K")) {
			return standardJPARepository.findByStandardName("Kindergarten");
		}
		// One or two digits only; parseInt drops leading zeros, so "05" looks up "Grade 5".
		if (name.matches("\\d{1,2}")) {
			return standardJPARepository.findByStandardName("Grade " + Integer.parseInt(name));
		}
		return null;
	}

	/**
	 * Unlike getStandardById, this throws instead of returning null, for callers that need the
	 * standard to exist.
	 */
	@Override
	public Standard isValidStandard(long standard_id) {
		Standard standard = getStandardById(standard_id);
		if (standard == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.standard.is.not.found"));
		}
		return standard;
	}

}
