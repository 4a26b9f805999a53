/*
 * Reads and changes class membership, which lives in student_class and is owned by the Student
 * side. Lookups go through ClassRepository queries. assignClassesToStudents checks every class and
 * student against the instructor before adding the classes to Student.classes and saving the
 * students. save writes the class side's student set straight into student_class with native
 * statements. distinct cleans id lists first, so an empty list never reaches the IN queries.
 */
package com.fenvidor.focus.server.group.service;

import com.fenvidor.focus.server.group.entity.Class;
import com.fenvidor.focus.server.group.view.ClassView;
import com.fenvidor.focus.server.group.repository.ClassRepository;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.repository.StudentRepository;
import com.fenvidor.focus.server.student.view.StudentView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.hibernate.Hibernate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.server.ResponseStatusException;

@Service
public class ClassServiceImpl implements ClassService {

	@Autowired
	private ClassRepository classRepository;

	@Autowired
	private StudentRepository studentRepository;

	@Autowired
	private MessageService messageService;

	@Override
	public List<StudentView> findStudentsByClassId(long class_id) {
		// A class with no members, or one that does not exist, gives an empty list, and the second
		// query is skipped.
		List<Long> student_ids = classRepository.findStudentIdsByClassIds(List.of(class_id));
		if (student_ids.isEmpty()) {
			return new ArrayList<>();
		}
		return studentRepository.findByStudentIds(student_ids);
	}

	@Override
	public List<Class> getClassesByInstructorId(long instructor_id) {
		return classRepository.findByInstructorId(instructor_id);
	}

	@Override
	public List<Long> getStudentIdsByClassIds(List<Long> class_ids) {
		// Duplicates and nulls are dropped; a null or all-null list returns [] without a query.
		List<Long> ids = distinct(class_ids);
		if (ids.isEmpty()) {
			return new ArrayList<>();
		}
		return classRepository.findStudentIdsByClassIds(ids);
	}

	@Override
	@Transactional
	public void assignClassToStudents(long instructor_id, long class_id, List<Long> student_ids) {
		// The call is on this object, so it runs inside the transaction this method opens.
		assignClassesToStudents(instructor_id, List.of(class_id), student_ids);
	}

	@Override
	@Transactional
	public void assignClassesToStudents(long instructor_id, List<Long> class_ids, List<Long> student_ids) {
		// The lists are cleaned first, so a list holding only nulls counts as empty and gets the
		// 404.
		List<Long> classIds = distinct(class_ids);
		if (classIds.isEmpty()) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.group.ids.should.not.be.empty"));
		}
		List<Long> studentIds = distinct(student_ids);
		if (studentIds.isEmpty()) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.student.ids.should.not.be.empty"));
		}
		List<Class> classes = new ArrayList<>();
		// Each class is checked in turn; the first failure throws before anything is changed.
		for (Long class_id : classIds) {
			classes.add(getClassOfInstructor(instructor_id, class_id));
		}
		List<Student> students = studentRepository.findByStudentIdIn(studentIds);
		// studentIds has no duplicates, so a size mismatch means some id has no row. For example,
		// [4, 4, 9] becomes [4, 9], and if only 4 is found then 1 != 2 gives a 404.
		if (students.size() != studentIds.size()) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.student.is.not.found"));
		}
		// Every student is checked before any is changed, so a list mixing the instructor's
		// students with others changes nothing.
		for (Student student : students) {
			if (student.getInstructor_id() != instructor_id) {
				throw new ResponseStatusException(HttpStatus.FORBIDDEN, messageService.getMessage("the.student.does.not.belong.to.the.instructor"));
			}
		}
		for (Student student : students) {
			// Student.classes owns student_class, so saving the students writes the new rows.
			student.getClasses().addAll(classes);
		}
		studentRepository.saveAll(students);
	}

	private Class getClassOfInstructor(long instructor_id, long class_id) {
		Class c = classRepository.findByClassId(class_id);
		if (c == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.group.is.not.found"));
		}
		// Passes when the class's own instructor matches (or, with none attached, its transient
		// instructor_id), or when any instructor sharing the class matches.
		boolean owned = c.getInstructor_id() == instructor_id
				|| (c.getInstructors() != null && c.getInstructors().stream().anyMatch(i -> i != null && i.getInstructor_id() == instructor_id));
		if (!owned) {
			throw new ResponseStatusException(HttpStatus.FORBIDDEN, messageService.getMessage("the.group.does.not.belong.to.the.instructor"));
		}
		return c;
	}

	private static List<Long> distinct(List<Long> ids) {
		if (ids == null) {
			return new ArrayList<>();
		}
		// LinkedHashSet keeps the first-seen order; for example, [3, null, 3, 5] becomes [3, 5].
		Set<Long> set = new LinkedHashSet<>(ids);
		set.removeIf(Objects::isNull);
		return new ArrayList<>(set);
	}

	@Override
	public List<Class> findByInstructorId(long instructor_id) {
		return classRepository.findByInstructorId(instructor_id);
	}

	@Override
	public List<ClassView> getClassViewsByInstructorId(long instructor_id) {
		return classRepository.findClassViewByInstructorId(instructor_id);
	}

	@Override
	public List<ClassView> getClassViewsBySchoolId(long school_id) {
		return classRepository.findClassViewBySchoolId(school_id);
	}

	@Override
	public List<StudentView> findStudentsByClassIdForSELAnalytics(long class_id) {
		return classRepository.findStudentsByClassIdForSELAnalytics(class_id);
	}

	@Override
	public Class getClassByCleverId(String clever_id) {
		// A null or empty id returns null without a query.
		if (clever_id == null || clever_id.isEmpty()) {
			return null;
		}
		return classRepository.findByCleverId(clever_id);
	}

	@Override
	@Transactional
	public Class save(Class _class) {
		// The set is taken before saving because save may return a different, merged instance that
		// does not hold the caller's set.
		Set<Student> students = _class.getStudents();
		Class saved = classRepository.save(_class);
		// Student.classes owns student_class, so the class side's members are written here.
		if (students != null && Hibernate.isInitialized(students)) {
			List<Long> studentIds = students.stream().filter(Objects::nonNull).map(Student::getStudent_id).distinct().toList();
			if (studentIds.isEmpty()) {
				// An empty set clears every row; the NOT IN form is not used with an empty list.
				classRepository.deleteStudentsByClassId(saved.getClass_id());
			} else {
				// Deletes the rows for students missing from the set, then INSERT IGNORE adds the
				// rest while keeping pairs that already exist. For example, rows {1, 2} with the
				// set {2, 3} delete 1, skip 2 and add 3.
				classRepository.deleteStudentsByClassIdAndStudentIdNotIn(saved.getClass_id(), studentIds);
				for (Long studentId : studentIds) {
					classRepository.addStudentToClass(saved.getClass_id(), studentId);
				}
			}
		}
		return saved;
	}

}
