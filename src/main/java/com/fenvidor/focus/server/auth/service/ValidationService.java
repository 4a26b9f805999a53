package com.fenvidor.focus.server.auth.service;

import com.fenvidor.focus.server.auth.request.StudentSignUpRequest;
import com.fenvidor.focus.server.auth.response.ValidationResponse;
import com.fenvidor.focus.server.student.entity.Student;

/**
 * Decides whether students, instructors, parents, schools, districts and corporates may use the
 * app, and whether an organization has room for more youths.
 */
public interface ValidationService {

	/**
	 * Unlike isValidStudentSignUpRequest, these checks hand back a ValidationResponse whose valid
	 * flag and message carry the verdict.
	 */
	ValidationResponse isValidStudent(long student_id);

	/**
	 * Takes both an instructor id and a parent id. Separate single-id forms exist for each kind.
	 */
	ValidationResponse isValidInstructorOrParent(long instructor_id, long parent_id);

	ValidationResponse isValidInstructor(long instructor_id);

	ValidationResponse isValidSchool(long school_id);

	ValidationResponse isValidDistrict(long district_id);

	ValidationResponse isValidParent(long parent_id);

	ValidationResponse isValidCorporateOrSchool(long corporate_id, long school_id);

	ValidationResponse isValidCorporate(long corporate_id);

	/**
	 * Throws ResponseStatusException (NOT_FOUND or CONFLICT) for the first thing wrong with the
	 * request.
	 */
	void isValidStudentSignUpRequest(StudentSignUpRequest request, String operating_system);

	ValidationResponse isReachedToTierNoOfYouthLimitByInstructorIdOrParentId(long instructor_id, long parent_id,
			long size);

	ValidationResponse isReachedToTierNoOfYouthLimitByInstructorId(long instructor_id, long size);

	ValidationResponse isReachedToTierNoOfYouthLimitByParentId(long parent_id, long size);

	ValidationResponse isOverToNoOfYouthLimit(Student student);

}
