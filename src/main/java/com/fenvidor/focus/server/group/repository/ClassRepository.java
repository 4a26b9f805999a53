package com.fenvidor.focus.server.group.repository;

import com.fenvidor.focus.server.group.entity.Class;
import com.fenvidor.focus.server.group.view.ClassView;
import com.fenvidor.focus.server.student.view.StudentView;

import java.math.BigInteger;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * Native queries here name the class and student_class tables directly, so a renamed table must be
 * changed in these strings too.
 */
@Repository
public interface ClassRepository extends JpaRepository<Class, Long> {

	/**
	 * Checks only the class's own instructor column, not class_instructor; the lowest id wins when
	 * a name repeats.
	 */
	@Query(value = "SELECT * FROM class WHERE class_name = ?1 AND instructor_id = ?2 ORDER BY class_id ASC LIMIT 1", nativeQuery = true)
	Class findByClassNameAndInstructorId(String className, long instructorId);

	/**
	 * Like findById, but returns null instead of an Optional when the class does not exist.
	 */
	@Query(value = "SELECT * FROM class WHERE class_id = ?1", nativeQuery = true)
	Class findByClassId(Long classId);

	/**
	 * Ids of the classes whose name contains the text. The cast makes the elements real
	 * BigIntegers, as the callers expect.
	 */
	@Query(value = "SELECT CAST(c.class_id AS BigInteger) FROM Class c WHERE c.class_name LIKE %?1% ORDER BY c.class_id ASC")
	List<BigInteger> findClassIdsWhereClassNameLike(String className);

	/**
	 * Column names must match ClassView's getters. This list is ordered by id, whereas the
	 * instructor and school lists are ordered by name.
	 */
	@Query(value = "SELECT c.class_id, c.class_name FROM class c JOIN student_class sc ON sc.class_id = c.class_id WHERE sc.student_id = ?1 ORDER BY c.class_id ASC", nativeQuery = true)
	List<ClassView> findClassViewByStudentId(long studentId);

	@Query(value = "SELECT c.class_id, c.class_name FROM class c WHERE c.instructor_id = ?1 ORDER BY c.class_name ASC", nativeQuery = true)
	List<ClassView> findClassViewByInstructorId(long instructorId);

	/**
	 * Filters on class.school_id, so a class with a null school is never listed.
	 */
	@Query(value = "SELECT c.class_id, c.class_name FROM class c WHERE c.school_id = ?1 ORDER BY c.class_name ASC", nativeQuery = true)
	List<ClassView> findClassViewBySchoolId(long schoolId);

	/**
	 * The classes whose own instructor is this one (class.instructor_id).
	 */
	@Query(value = "SELECT * FROM class WHERE instructor_id = ?1 ORDER BY class_name ASC", nativeQuery = true)
	List<Class> findByInstructorId(long instructorId);

	/**
	 * Members of any of the classes, from the student_class join table. A deleted class leaves
	 * its student_class rows (Student owns them), so only classes that still exist count. The
	 * callers must not pass an empty list.
	 */
	@Query(value = "SELECT DISTINCT sc.student_id FROM student_class sc JOIN class c ON c.class_id = sc.class_id WHERE sc.class_id IN (?1) ORDER BY sc.student_id ASC", nativeQuery = true)
	List<Long> findStudentIdsByClassIds(List<Long> classIds);

	/**
	 * An empty id matches no class.
	 */
	@Query(value = "SELECT * FROM class WHERE clever_id = ?1 AND clever_id <> '' ORDER BY class_id ASC LIMIT 1", nativeQuery = true)
	Class findByCleverId(String cleverId);

	/**
	 * The members of the class whose standard is not in grade band 1 (kindergarten to grade 2).
	 */
	@Query(value = "SELECT s.* FROM student s JOIN student_class sc ON sc.student_id = s.student_id JOIN standard st ON st.standard_id = s.standard_id WHERE sc.class_id = ?1 AND st.grade_id <> 1 ORDER BY s.student_id ASC", nativeQuery = true)
	List<StudentView> findStudentsByClassIdForSELAnalytics(long classId);

	/**
	 * Native modifying SQL bypasses the persistence context, so Student.classes sets already
	 * loaded are not updated. It needs a surrounding transaction.
	 */
	@Modifying
	@Query(value = "DELETE FROM student_class WHERE class_id = ?1", nativeQuery = true)
	void deleteStudentsByClassId(long classId);

	/**
	 * Callers pass a non-empty list; ClassServiceImpl.save calls deleteStudentsByClassId instead
	 * when the set is empty.
	 */
	@Modifying
	@Query(value = "DELETE FROM student_class WHERE class_id = ?1 AND student_id NOT IN (?2)", nativeQuery = true)
	void deleteStudentsByClassIdAndStudentIdNotIn(long classId, List<Long> studentIds);

	/**
	 * Arguments come in class, student order but bind as (?2, ?1) to match the student_id,
	 * class_id columns. With INSERT IGNORE, a pair that already exists is a no-op, so repeats do
	 * no harm.
	 */
	@Modifying
	@Query(value = "INSERT IGNORE INTO student_class (student_id, class_id) VALUES (?2, ?1)", nativeQuery = true)
	void addStudentToClass(long classId, long studentId);

}
