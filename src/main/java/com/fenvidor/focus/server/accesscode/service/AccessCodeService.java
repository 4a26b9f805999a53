package com.fenvidor.focus.server.accesscode.service;

import com.fenvidor.focus.server.accesscode.entity.AccessCode;
import com.fenvidor.focus.server.auth.model.Status;

public interface AccessCodeService {

	/**
	 * Gives the student an access code in the given state: the student's existing code keeps its
	 * digits and date, a student without one gets a new code, unused by any other, linked to the
	 * student's instructor and parent.
	 */
	AccessCode createAccessCode(long student_id, Status status);

	/**
	 * The student's access code, or null.
	 */
	AccessCode getAccessCodeByStudentId(long student_id);

	/**
	 * Points the student's access code at the instructor and the parent (0: none). A student
	 * without an access code is refused with 404.
	 */
	AccessCode updateInstructorIdAndParentIdByStudentId(long student_id, long instructor_id, long parent_id);

	/**
	 * Saves the code as given, without createAccessCode's check that no other student holds its
	 * digits.
	 */
	AccessCode save(AccessCode accessCode);

}
