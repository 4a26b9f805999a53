package com.fenvidor.focus.server.group.service;

import com.fenvidor.focus.server.accesscode.repository.AccessCodeRepository;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.repository.StudentRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ClassAndStudentServiceImpl implements ClassAndStudentService {

	@Autowired
	private StudentRepository studentRepository;

	@Autowired
	private AccessCodeRepository accessCodeRepository;

	/**
	 * Runs as one transaction: if any delete fails, the access-code deletions roll back too.
	 */
	@Override
	@Transactional
	public void deleteStudentsByIds(List<Long> studentIds) {
		// Ids with no row simply match nothing, so they are skipped without an error.
		List<Student> students = studentRepository.findByStudentIdIn(studentIds);
		for (Student student : students) {
			// access_code.student_id must name a student, so the code goes first.
			if (student.getAccessCode() != null) {
				accessCodeRepository.delete(student.getAccessCode());
			}
		}
		// Deleting a student also deletes its student_class rows (Student owns that table).
		studentRepository.deleteAll(students);
	}

}
