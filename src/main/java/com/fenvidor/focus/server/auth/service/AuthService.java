package com.fenvidor.focus.server.auth.service;

import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.student.entity.Student;

import java.util.List;

/**
 * Answers what the account of a token is. The is... forms refuse a token whose account lacks the
 * role (401 when the token names no account, 403 when the account has another role); the get...
 * forms answer null or an empty list instead.
 */
public interface AuthService {

	/**
	 * A missing, blank, malformed or expired token is refused with 401, because getAccount answers
	 * null for all of them.
	 */
	Account isAuthenticated(String token);

	/**
	 * An administrator is an account whose role_in_organization is {@value AuthServiceImpl#ADMIN}.
	 */
	Account isAdmin(String token);

	Student isStudent(String token);

	Instructor isInstructor(String token);

	/**
	 * The schools of the token's account: those it owns, or else those it administers
	 * (SchoolService.getSchoolByAccountId). None is refused with 403.
	 */
	List<School> isSchool(String token);

	/**
	 * Null both for a bad token and for a valid token whose account has no student row.
	 */
	Student getStudentByToken(String token);

	Instructor getInstructorByToken(String token);

	/**
	 * The schools whose account is the token's account.
	 */
	List<School> getSchoolByToken(String token);

}
