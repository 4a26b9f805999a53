/*
 * Manages a student's single access code. createAccessCode reuses the student's row or builds one
 * from the student's instructor and parent, draws random digits until no other row holds them,
 * then stores the given status. updateInstructorIdAndParentIdByStudentId turns ids into entities,
 * with 0 clearing a link. Failures are ResponseStatusExceptions whose text comes from
 * MessageService.
 */
package com.fenvidor.focus.server.accesscode.service;

import com.fenvidor.focus.server.accesscode.entity.AccessCode;
import com.fenvidor.focus.server.accesscode.repository.AccessCodeRepository;
import com.fenvidor.focus.server.auth.model.Status;
import com.fenvidor.focus.server.instructor.repository.InstructorRepository;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.parent.repository.ParentRepository;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.repository.StudentRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.server.ResponseStatusException;

@Service
public class AccessCodeServiceImpl implements AccessCodeService {

	@Autowired
	private AccessCodeRepository accessCodeRepository;

	@Autowired
	private StudentRepository studentRepository;

	@Autowired
	private InstructorRepository instructorRepository;

	@Autowired
	private ParentRepository parentRepository;

	@Autowired
	private MessageService messageService;

	/**
	 * Runs in one transaction, so the lookups, the digit checks and the save succeed or roll back
	 * together.
	 */
	@Override
	@Transactional
	public AccessCode createAccessCode(long student_id, Status status) {
		AccessCode accessCode = accessCodeRepository.findByStudentId(student_id);
		if (accessCode == null) {
			// A missing student stops here, because a new code needs the student's instructor and
			// parent.
			Student student = studentRepository.findByStudentId(student_id);
			if (student == null) {
				throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.student.is.not.found"));
			}
			accessCode = new AccessCode(student, student.getInstructor(), student.getParent());
		}
		// Only a code without digits gets random ones, and digits already stored are kept unless
		// another row holds them.
		if (accessCode.getAccessCode() == null) {
			accessCode.setAccessCode(accessCode.getRandomNumberString());
		}
		// A code is looked up by its digits (verify-access-code), so no two students may share one.
		AccessCode holder = accessCodeRepository.findByAccessCode(accessCode.getAccessCode());
		// The loop ends when no row holds the digits or the holder is this same row, so a stored
		// code holding its own digits keeps them. A new code has no stored id yet, so any row
		// found holding the digits is another one and forces a new draw.
		while (holder != null && holder.getAccess_code_id() != accessCode.getAccess_code_id()) {
			accessCode.setAccessCode(accessCode.getRandomNumberString());
			holder = accessCodeRepository.findByAccessCode(accessCode.getAccessCode());
		}
		// The status is set after the digits are settled, and the save inserts a new row or
		// updates the existing one.
		accessCode.setStatus(status);
		return accessCodeRepository.save(accessCode);
	}

	@Override
	public AccessCode getAccessCodeByStudentId(long student_id) {
		return accessCodeRepository.findByStudentId(student_id);
	}

	@Override
	@Transactional
	public AccessCode updateInstructorIdAndParentIdByStudentId(long student_id, long instructor_id, long parent_id) {
		AccessCode accessCode = accessCodeRepository.findByStudentId(student_id);
		if (accessCode == null) {
			// Unlike createAccessCode, this never builds a missing code.
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.access.code.is.not.found"));
		}
		// An id of 0 clears the instructor link instead of looking up a row.
		accessCode.setInstructor(instructor_id == 0 ? null : instructorRepository.findByInstructorId(instructor_id));
		// Both 0 and a parent id with no row leave the parent link null.
		accessCode.setParent(parent_id == 0 ? null : parentRepository.findById(parent_id).orElse(null));
		return accessCodeRepository.save(accessCode);
	}

	@Override
	public AccessCode save(AccessCode accessCode) {
		// Saves as given, with none of the digit checks createAccessCode makes.
		return accessCodeRepository.save(accessCode);
	}

}
