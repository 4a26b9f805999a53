/*
 * Turns a bearer token into an account and then into the role record a caller needs. Every public
 * method starts from getAccount, which reads the username from the token with JwtHelper and finds
 * the account by either of its two usernames. Each is... method goes through isAuthenticated
 * first, so a bad token gives 401 before any role check, and a missing role gives 403 with a text
 * from MessageService. The get... methods accept a bad token quietly and answer null or an empty
 * list.
 */
package com.fenvidor.focus.server.auth.service;

import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.account.repository.AccountRepository;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.instructor.repository.InstructorRepository;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.school.repository.SchoolRepository;
import com.fenvidor.focus.server.school.service.SchoolService;
import com.fenvidor.focus.server.security.helper.JwtHelper;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.repository.StudentRepository;

import io.jsonwebtoken.JwtException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
public class AuthServiceImpl implements AuthService {

	/**
	 * The account.role_in_organization of an administrator (compared ignoring case).
	 */
	public static final String ADMIN = "admin";

	@Autowired
	private JwtHelper jwtHelper;

	@Autowired
	private AccountRepository accountRepository;

	@Autowired
	private StudentRepository studentRepository;

	@Autowired
	private InstructorRepository instructorRepository;

	@Autowired
	private SchoolRepository schoolRepository;

	@Autowired
	private SchoolService schoolService;

	@Autowired
	private MessageService messageService;

	@Override
	public Account isAuthenticated(String token) {
		Account account = getAccount(token);
		if (account == null) {
			throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, messageService.getMessage("the.user.is.not.authenticated"));
		}
		return account;
	}

	@Override
	public Account isAdmin(String token) {
		Account account = isAuthenticated(token);
		// equalsIgnoreCase on the constant means a null role does not throw; it fails the check
		// and gives 403.
		if (!ADMIN.equalsIgnoreCase(account.getRole_in_organization())) {
			throw new ResponseStatusException(HttpStatus.FORBIDDEN, messageService.getMessage("the.user.is.not.an.admin"));
		}
		return account;
	}

	@Override
	public Student isStudent(String token) {
		Account account = isAuthenticated(token);
		// The token was accepted, so an account with no student row gets 403 rather than 401.
		Student student = studentRepository.findByAccountId(account.getAccount_id());
		if (student == null) {
			throw new ResponseStatusException(HttpStatus.FORBIDDEN, messageService.getMessage("the.user.is.not.a.student"));
		}
		return student;
	}

	@Override
	public Instructor isInstructor(String token) {
		Account account = isAuthenticated(token);
		Instructor instructor = instructorRepository.findByAccountId(account.getAccount_id());
		if (instructor == null) {
			throw new ResponseStatusException(HttpStatus.FORBIDDEN, messageService.getMessage("the.user.is.not.an.instructor"));
		}
		return instructor;
	}

	@Override
	public List<School> isSchool(String token) {
		Account account = isAuthenticated(token);
		List<School> schools = schoolService.getSchoolByAccountId(account.getAccount_id());
		// A null list and null entries both count as no school; for example [null] becomes empty
		// and is refused with 403.
		schools = schools == null ? new ArrayList<>() : schools.stream().filter(Objects::nonNull).collect(Collectors.toList());
		if (schools.isEmpty()) {
			throw new ResponseStatusException(HttpStatus.FORBIDDEN, messageService.getMessage("the.user.is.not.a.school"));
		}
		return schools;
	}

	@Override
	public Student getStudentByToken(String token) {
		Account account = getAccount(token);
		return account == null ? null : studentRepository.findByAccountId(account.getAccount_id());
	}

	@Override
	public Instructor getInstructorByToken(String token) {
		Account account = getAccount(token);
		return account == null ? null : instructorRepository.findByAccountId(account.getAccount_id());
	}

	@Override
	public List<School> getSchoolByToken(String token) {
		Account account = getAccount(token);
		if (account == null) {
			return new ArrayList<>();
		}
		// Wraps the result in a new ArrayList, so the caller gets its own mutable list.
		return new ArrayList<>(schoolRepository.findByAccountId(account.getAccount_id()));
	}

	/**
	 * The account a token names, or null for a missing, bad or expired token or an unknown name.
	 */
	private Account getAccount(String token) {
		// Null or blank tokens return null before any parsing, so JwtHelper never sees them.
		if (token == null || token.isBlank()) {
			return null;
		}
		try {
			return accountRepository.findByUsernameOrUsername2(jwtHelper.getUsernameFromToken(token));
		} catch (JwtException | IllegalArgumentException e) {
			return null;
		}
	}

}
