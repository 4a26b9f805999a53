package com.fenvidor.focus.server.auth.request;

import com.fenvidor.focus.server.student.entity.Student;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A student's sign-up: the student's details, the two user names (username is an email address)
 * and the password.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentSignUpRequest {
	private Student student;
	private String username;
	/**
	 * An account is found by either user name, since AuthServiceImpl looks tokens up with
	 * findByUsernameOrUsername2.
	 */
	private String username2;
	private String password;
}
