/*
 * Base class for the integration tests, starting the whole program under the test profile.
 * Accounts are created through the repository with a BCrypt-encoded known password, and other
 * fixture rows are written straight to the database with JdbcTemplate. Requests go to the running
 * server through TestRestTemplate. A test usually makes an account, gets its token from tokenOf,
 * and passes that token to call or post. Random UUID fragments in usernames, school names, last
 * names and codes keep tests from colliding on existing rows.
 */
package com.fenvidor.focus.server;

import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.account.repository.AccountRepository;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.test.context.ActiveProfiles;

/**
 * The program on its fixed test port and the focus_test database, with the helpers every test
 * uses to make accounts, log in and call the program over HTTP.
 */
@SpringBootTest(classes = InfiniteFocusApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@ActiveProfiles("test")
public abstract class FocusTest {

	/**
	 * The plain password of every account newAccount makes; login and tokenOf rely on it.
	 */
	public static final String PASSWORD = "secret-pass";

	@Autowired
	protected TestRestTemplate rest;

	@Autowired
	protected AccountRepository accountRepository;

	@Autowired
	private BCryptPasswordEncoder passwordEncoder;

	@Autowired
	protected JdbcTemplate jdbc;

	protected Account newAccount(String role) {
		Account account = new Account();
		// A random username, so repeated runs do not clash with accounts already in the database.
		account.setUsername(UUID.randomUUID() + "@test.org");
		account.setPassword(passwordEncoder.encode(PASSWORD));
		account.setRole_in_organization(role);
		return accountRepository.save(account);
	}

	/**
	 * Runs an INSERT and gives the generated id.
	 */
	protected long insert(String sql, Object... args) {
		// The key holder receives the key the driver reports for the new row, so this helper fits
		// single-row inserts into tables with a generated id.
		GeneratedKeyHolder key = new GeneratedKeyHolder();
		jdbc.update(connection -> {
			PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			for (int i = 0; i < args.length; i++) {
				// JDBC parameters count from 1, so args[0] fills the first placeholder.
				statement.setObject(i + 1, args[i]);
			}
			return statement;
		}, key);
		// Fails if the insert produced no generated key.
		return key.getKey().longValue();
	}

	protected long newSchool(Account account) {
		// A null account stores 0 as account_id instead of a real account's id.
		return insert("INSERT INTO school (school_name, account_id) VALUES (?, ?)", "School " + UUID.randomUUID(), account == null ? 0 : account.getAccount_id());
	}

	protected long newInstructor(Account account, long schoolId) {
		return insert("INSERT INTO instructor (account_id, school_id, first_name, last_name) VALUES (?, ?, 'Ina', 'Teach')", account.getAccount_id(), schoolId);
	}

	/**
	 * A student of the instructor and school (0: none) with a unique last name.
	 */
	protected long newStudent(Account account, long instructorId, long schoolId, String firstName) {
		// NULLIF turns an id of 0 into SQL NULL, so newStudent(null, 0, 0, name) stores a student
		// with no account, instructor or school. The short random last name keeps students apart.
		return insert("INSERT INTO student (account_id, instructor_id, school_id, first_name, last_name) VALUES (?, NULLIF(?, 0), NULLIF(?, 0), ?, ?)",
				account == null ? null : account.getAccount_id(), instructorId, schoolId, firstName, "L" + UUID.randomUUID().toString().substring(0, 8));
	}

	/**
	 * Gives the student an access code in the state (PENDING, ACCEPTED, REJECTED) and gives the code.
	 */
	protected String newAccessCode(long studentId, String status) {
		String code = "T" + UUID.randomUUID().toString().substring(0, 8);
		// created_date is set one day before the database's current time.
		jdbc.update("INSERT INTO access_code (access_code, status, created_date, student_id) VALUES (?, ?, NOW(6) - INTERVAL 1 DAY, ?)", code, status, studentId);
		return code;
	}

	protected long newClass(String name, long instructorId, long schoolId, long... studentIds) {
		// Each student id becomes one student_class row linking that student to the new class.
		long classId = insert("INSERT INTO class (class_name, instructor_id, school_id, created_at) VALUES (?, ?, ?, NOW(6))", name, instructorId, schoolId);
		for (long studentId : studentIds) {
			jdbc.update("INSERT INTO student_class (student_id, class_id) VALUES (?, ?)", studentId, classId);
		}
		return classId;
	}

	protected ResponseEntity<String> login(String username, String password) {
		return rest.postForEntity("/login", new LoginBody(username, password), String.class);
	}

	protected String tokenOf(Account account) {
		// Reads the Authorization header of a login with PASSWORD; it is null if the login does
		// not return one.
		return login(account.getUsername(), PASSWORD).getHeaders().getFirst(HttpHeaders.AUTHORIZATION);
	}

	protected <T> ResponseEntity<T> call(HttpMethod method, String path, String token, Object body, Class<T> type) {
		HttpHeaders headers = new HttpHeaders();
		// With a null token the request carries no Authorization header, which the refusal tests
		// depend on.
		if (token != null) {
			headers.set(HttpHeaders.AUTHORIZATION, token);
		}
		return rest.exchange(path, method, new HttpEntity<>(body, headers), type);
	}

	protected <T> ResponseEntity<T> post(String path, String token, Object body, Class<T> type) {
		return call(HttpMethod.POST, path, token, body, type);
	}

	/**
	 * Jackson writes the record as the /login JSON body with username and password fields.
	 */
	protected record LoginBody(String username, String password) {
	}

}
