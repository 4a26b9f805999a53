/*
 * Lookups of students as StudentDTO rows or as bare ids, keyed by a dashboard request, a school, a
 * class, instructors or a name. The demographic filters travel as parallel lists of genders, ages
 * as integers, ethnicity, grade ids and class ids, with the dates given either inside
 * GetDataDashBoardRequest or as explicit fromDate and toDate.
 */
package com.fenvidor.focus.server.student.repository;

import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;
import com.fenvidor.focus.server.student.dto.StudentDTO;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Criteria API and JdbcTemplate queries on students, implemented by StudentCriteriaRepositoryImpl.
 */
public interface StudentCriteriaRepository {

	/**
	 * Overload without isFromSELAnalytics, next to the three-argument form below.
	 */
	List<StudentDTO> getStudentsByDemographics(GetDataDashBoardRequest request, boolean useFromDateToDate);

	List<StudentDTO> getStudentsByDemographics(GetDataDashBoardRequest request, boolean useFromDateToDate, boolean isFromSELAnalytics);

	List<Long> getStudentIdsByDemographics(GetDataDashBoardRequest request, boolean useFromDateToDate, boolean isFromSELAnalytics);

	/**
	 * school_id and class_id are boxed Long here, unlike the primitive ids elsewhere, so null can
	 * be passed.
	 */
	List<Long> getActiveStudentIdsBySchool(Long school_id, List<String> genders, List<Integer> ages, List<String> ethnicity, List<Long> gradeIds,
			List<Long> classIds, Date fromDate, Date toDate, boolean isFromSELAnalytics);

	List<Long> getActiveStudentIdsByClass(Long class_id, List<String> genders, List<Integer> ages, List<String> ethnicity, List<Long> gradeIds,
			List<Long> classIds, Date fromDate, Date toDate, boolean isFromSELAnalytics);

	StudentDTO getStudentById(long student_id);

	List<Long> getStudentIdsByInstructorIds(List<Long> instructor_ids);

	List<Long> getStudentIdsByInstructorId(long instructor_id);

	List<Long> getStudentIdsBySchoolId(long school_id);

	List<Long> findBySchoolIdAndShareJournalWithInstructor(long school_id, boolean share_journal_with_instructor);

	List<StudentDTO> findByIds(List<Long> ids);

	List<Long> findStudentIdsByDemographics(long school_id, String name, List<String> genders, List<Integer> ages, List<String> ethnicity,
			List<Long> gradeIds, Set<Long> student_ids_by_class_ids);

	List<StudentDTO> findByInstructorIdAndStudentName(Long instructor_id, String student_name);

}
