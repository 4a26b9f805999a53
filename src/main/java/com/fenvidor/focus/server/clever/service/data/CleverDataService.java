package com.fenvidor.focus.server.clever.service.data;

import com.fenvidor.focus.server.clever.model.CleverDistrict;
import com.fenvidor.focus.server.clever.model.CleverDistrictGraph;
import com.fenvidor.focus.server.clever.model.CleverInstructor;
import com.fenvidor.focus.server.clever.model.CleverSchool;
import com.fenvidor.focus.server.clever.model.CleverStudent;
import com.fenvidor.focus.server.clever.model.CleverUser;
import com.fenvidor.focus.server.clever.request.CleverCodeRequest;
import com.fenvidor.focus.server.clever.request.CleverInstructorAddRequest;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.student.entity.Student;

import java.io.IOException;

/**
 * Clever data joined with the program's districts, schools, instructors, students, parents and
 * classes.
 */
public interface CleverDataService {

	CleverDistrict getDistrictByCleverId(String clever_id);

	/**
	 * district_id is a program id and school_clever_id is a Clever id; the two kinds are not
	 * interchangeable.
	 */
	CleverSchool getSchoolByDistrictIdAndSchoolCleverId(long district_id, String school_clever_id);

	CleverInstructor getInstructorBySchoolIdAndInstructorCleverId(long school_id, String instructor_clever_id);

	CleverStudent getStudentByInstructorIdAndStudentCleverId(long instructor_id, String student_clever_id);

	/**
	 * Takes a Clever district id, unlike the lookups above, which take program ids.
	 */
	CleverDistrictGraph getDistrictGraphById(String district_clever_id);

	/**
	 * Updates the school's instructors that match the Clever teacher, by Clever id or by an
	 * account username equal to the teacher's email.
	 */
	void SyncInstructorByCleverId(long school_id, String CleverId);

	/**
	 * Per the CleverUser contract, the user is read with the signed-in user's own token.
	 */
	CleverUser GetUserInfoFromCleverCode(CleverCodeRequest request) throws IOException;

	/**
	 * Archives an instructor Clever no longer knows; otherwise, at most once a day, refreshes the
	 * names and school and syncs the instructor's sections.
	 */
	Instructor syncInstructor(Instructor instructor);

	/**
	 * Archives a student Clever no longer knows; otherwise, at most once a day, refreshes the
	 * student, access code, parent and sections.
	 */
	Student syncStudent(Student student);

	Instructor syncInstructorFromRedirectUrl(CleverUser cleverUser);

	Student syncStudentFromRedirectUrl(CleverUser cleverUser);

	/**
	 * Both ids in the request are program ids, not Clever ids.
	 */
	Student addInstructorForStudent(CleverInstructorAddRequest cleverInstructorAddRequest);

	/**
	 * Refused with 409 when a district, school, instructor, student, parent or class holds the id.
	 */
	void isCleverIdAlreadyInUse(String clever_id);

}
