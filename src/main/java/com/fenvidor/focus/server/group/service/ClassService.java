package com.fenvidor.focus.server.group.service;

import com.fenvidor.focus.server.group.entity.Class;
import com.fenvidor.focus.server.group.view.ClassView;
import com.fenvidor.focus.server.student.view.StudentView;

import java.util.List;

/**
 * Classes (also called groups) and their students, kept in the student_class table.
 */
public interface ClassService {

	/**
	 * The students of a class; an unknown class has none.
	 */
	List<StudentView> findStudentsByClassId(long class_id);

	/**
	 * The classes whose instructor is the given one.
	 */
	List<Class> getClassesByInstructorId(long instructor_id);

	/**
	 * The ids of the students of any of the classes, each once; [] for no classes.
	 */
	List<Long> getStudentIdsByClassIds(List<Long> class_ids);

	/**
	 * Adds the class to each student's classes. The class must be the instructor's (its instructor or
	 * one of its instructors) and every student must be the instructor's student.
	 */
	void assignClassToStudents(long instructor_id, long class_id, List<Long> student_ids);

	/**
	 * Adds each class to each student's classes, with the checks of assignClassToStudents; nothing is
	 * changed unless all of them pass.
	 */
	void assignClassesToStudents(long instructor_id, List<Long> class_ids, List<Long> student_ids);

	/**
	 * The classes whose instructor is the given one (as getClassesByInstructorId).
	 */
	List<Class> findByInstructorId(long instructor_id);

	/**
	 * Id and name of the classes whose own instructor is this one, ordered by name. Classes shared
	 * through class_instructor are not included.
	 */
	List<ClassView> getClassViewsByInstructorId(long instructor_id);

	/**
	 * Id and name of the school's classes, ordered by name.
	 */
	List<ClassView> getClassViewsBySchoolId(long school_id);

	/**
	 * The students of a class, leaving out those of grade band 1 (kindergarten to grade 2).
	 */
	List<StudentView> findStudentsByClassIdForSELAnalytics(long class_id);

	/**
	 * The class synced from this Clever section, or null.
	 */
	Class getClassByCleverId(String clever_id);

	/**
	 * Saves the class. When its students set is loaded (a new class, or one given a new set), the
	 * class's rows in student_class are made to match it.
	 */
	Class save(Class _class);

}
