package com.fenvidor.focus.server.group.repository;

import com.fenvidor.focus.server.group.entity.Class;
import com.fenvidor.focus.server.group.view.ClassView;

import java.math.BigInteger;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ClassRepository extends JpaRepository<Class, Long> {

	@Query(value = "SELECT * FROM class WHERE class_name = ?1 AND instructor_id = ?2 ORDER BY class_id ASC LIMIT 1", nativeQuery = true)
	Class findByClassNameAndInstructorId(String className, long instructorId);

	@Query(value = "SELECT * FROM class WHERE class_id = ?1", nativeQuery = true)
	Class findByClassId(Long classId);

	/**
	 * Ids of the classes whose name contains the text. The cast makes the elements real
	 * BigIntegers, as the callers expect.
	 */
	@Query(value = "SELECT CAST(c.class_id AS BigInteger) FROM Class c WHERE c.class_name LIKE %?1% ORDER BY c.class_id ASC")
	List<BigInteger> findClassIdsWhereClassNameLike(String className);

	@Query(value = "SELECT c.class_id, c.class_name FROM class c JOIN student_class sc ON sc.class_id = c.class_id WHERE sc.student_id = ?1 ORDER BY c.class_id ASC", nativeQuery = true)
	List<ClassView> findClassViewByStudentId(long studentId);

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

}
