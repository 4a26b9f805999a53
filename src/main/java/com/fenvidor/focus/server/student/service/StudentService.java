/*
 * Declares the student operations that other code depends on. These cover lookups by token, Clever
 * id, account, student ids, instructor and school, plus profile, parent, language and sharing
 * updates, bulk flag setters and searches. Some methods hand back the Student entity itself,
 * others StudentCoreDTO or StudentDTO, or wrappers that bundle a student with account, standard,
 * instructor or parent details. The request classes in this package mirror many of these
 * signatures field for field.
 */
package com.fenvidor.focus.server.student.service;

import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.student.dto.StudentCoreDTO;
import com.fenvidor.focus.server.student.dto.StudentDTO;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.request.SearchStudentRequest;
import com.fenvidor.focus.server.student.wrapper.StudentClassWrapper;
import com.fenvidor.focus.server.student.wrapper.StudentDetailWrapper;
import com.fenvidor.focus.server.student.wrapper.StudentIdAndStandardIdWrapper;
import com.fenvidor.focus.server.student.wrapper.StudentProfileWrapper;

import java.sql.Date;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;

public interface StudentService {

	StudentCoreDTO getByToken(String token);

	StudentDetailWrapper getDetailByToken(String token);

	void setLanguage(long student_id, String language);

	void setOSAndBrowser(long student_id, String os, String browser);

	StudentCoreDTO getByCleverId(String clever_id);

	StudentProfileWrapper getProfile(long student_id);

	/**
	 * The ten arguments are the fields of SaveProfileRequest in the same order, so a caller can
	 * pass them straight across.
	 */
	StudentCoreDTO saveProfile(long student_id, long school_id, long avatar_id, Date date_of_birth, String gender, String ethnicity, long standard_id, long instructor_id, long parent_id, boolean share_your_success);

	List<StudentCoreDTO> getAll();

	Student getStudentById(long student_id);

	/**
	 * One flag value is set for every id in the list, and nothing is returned.
	 */
	void setNewNotifications(List<Long> student_ids, boolean new_notifications);

	Student getStudentByCleverId(String clever_id);

	Student getStudentByAccountId(long account_id);

	List<Student> getStudentsByFirstNameAndLastName(String first_name, String last_name);

	/**
	 * The page's element type is Object, so callers cast according to what the implementation puts
	 * in it.
	 */
	Page<Object> searchStudentByInstructorAndDemographic(Instructor instructor, SearchStudentRequest request);

	/**
	 * The same filters as the paged search, narrowed to the given student ids, returned as a plain
	 * list of entities.
	 */
	List<Student> searchStudentByDemographicAndIds(SearchStudentRequest request, List<Long> studentIds);

	long getStudentsCountByInstructorId(long instructor_id);

	Student setParentDetail(long student_id, String country_code, String phone, String email);

	List<Student> getStudentsByInstructorId(long instructor_id);

	List<Long> getStudentIdsByInstructorId(long instructor_id);

	List<Long> getStudentIdsByInstructorIds(List<Long> instructor_ids);

	Student save(Student student);

	List<Student> saveAll(List<Student> student);

	void updateClassIdByStudentId(long class_id, long student_id);

	void updateStandardIdAndGradeIdByStudentId(long standard_id, long grade_id, long student_id);

	/**
	 * Returns a Student rather than a boolean, despite the name.
	 */
	Student isValidStudent(long student_id);

	Student setOperatingSystemAndBrowser(long student_id, String operating_system, String browser);

	List<Student> getStudentsByCleverIdOrUserName(String clever_id, String username);

	Student findByRegistrationCode(String possible_code);

	Student generateRegistrationCodeForStudent(Student student);

	List<Student> getStudentsByCleverId(List<String> students_clever_ids);

	Student shouldShareWithInstructorAndParents(long student_id, boolean share_journal_with_instructor, boolean share_journal_with_parents);

	long getStudentsCountBySchoolId(long school_id);

	/**
	 * instructor_id is a boxed Long, matching GetStudentByInstructorIdAndStudentNameRequest, so
	 * null can reach the implementation.
	 */
	List<StudentDTO> getStudentsByInstructorIdAndStudentName(Long instructor_id, String student_name);

	List<Long> getStudentIdsBySchoolId(long school_id);

	List<StudentCoreDTO> getStudentsByIds(List<Long> ids);

	/**
	 * The arguments mirror GetStudentIdsByDemographicsRequest one for one. The result holds ids
	 * only, not entities.
	 */
	List<Long> getStudentIdsByDemographics(long school_id, String name, List<String> genders, List<Integer> ages, List<String> ethnicity, List<Long> gradeIds, List<Long> classIds);

	/**
	 * Takes a Set, so each student id is asked for at most once.
	 */
	List<StudentIdAndStandardIdWrapper> getStudentIdAndStandardIdByStudentIds(Set<Long> student_ids);

	StudentCoreDTO getByAccountId(long account_id);

	StudentCoreDTO getByStudentId(long student_id);

	/**
	 * Each StudentClassWrapper pairs a Student entity with a Parent entity. The status values are
	 * passed as a set of strings.
	 */
	List<StudentClassWrapper> getByInstructorIdAndStatus(long instructor_id, Set<String> status);

	void setShouldForceSocioEmotionalAssessment(List<Long> student_ids, boolean should_force_socio_emotional_assessment);

	List<StudentCoreDTO> getByInstructorId(long instructor_id);
}
