/*
 * Checks the student access-code endpoints over HTTP against the database. Verifying a code marks
 * its student as verified only when the code is ACCEPTED and belongs to that student. The admin
 * bulk action hands a code to each student that has none and leaves existing codes alone. Both
 * tests build their own accounts, students and codes through the FocusTest helpers and read the
 * outcome back with plain SQL.
 */
package com.fenvidor.focus.server.student;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.FocusTest;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class AccessCodeTest extends FocusTest {

	/**
	 * Sends the student id and code as query parameters with no body, and returns the whole
	 * response so callers can check its status as well as its body.
	 */
	private ResponseEntity<JsonNode> verify(String token, long student, String code) {
		return post("/api/student/verify-access-code?student_id=" + student + "&access_code=" + code, token, null, JsonNode.class);
	}

	private Map<String, Object> codeOf(long student) {
		// Reads the student's single access_code row; Spring's queryForMap throws unless exactly
		// one row matches, so it is called only where a code must exist.
		return jdbc.queryForMap("SELECT access_code, status, instructor_id FROM access_code WHERE student_id = ?", student);
	}

	@Test
	void anAcceptedCodeVerifiesItsStudentOnly() {
		String token = tokenOf(newAccount("student"));
		long accepted = newStudent(newAccount("student"), 0, 0, "Ana");
		String acceptedCode = newAccessCode(accepted, "ACCEPTED");
		long pending = newStudent(newAccount("student"), 0, 0, "Bob");
		String pendingCode = newAccessCode(pending, "PENDING");

		ResponseEntity<JsonNode> ok = verify(token, accepted, acceptedCode);
		assertThat(ok.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(ok.getBody().get("verified").asBoolean()).isTrue();
		assertThat(jdbc.queryForObject("SELECT is_verified FROM student WHERE student_id = ?", Boolean.class, accepted)).isTrue();

		// A PENDING code is refused with 401, and another student's code or an unknown code with
		// 404. None of these calls marks the pending student as verified.
		assertThat(verify(token, pending, pendingCode).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
		assertThat(verify(token, pending, acceptedCode).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		assertThat(verify(token, accepted, "no-such-code").getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		assertThat(jdbc.queryForObject("SELECT is_verified FROM student WHERE student_id = ?", Boolean.class, pending)).isFalse();
	}

	@Test
	void adminGivesEveryStudentACodeKeepingExistingStates() {
		long school = newSchool(null);
		long instructor = newInstructor(newAccount("instructor"), school);
		long fresh = newStudent(newAccount("student"), instructor, school, "Ana");
		long rejected = newStudent(newAccount("student"), instructor, school, "Bob");
		String rejectedCode = newAccessCode(rejected, "REJECTED");

		JsonNode done = call(HttpMethod.GET, "/api/student/set-access-code-for-students", tokenOf(newAccount("admin")), null, JsonNode.class).getBody();
		assertThat(done.get("message").asText()).isEqualTo("Done");
		// A student without a code gets a new PENDING one of six digits, tied to its instructor. A
		// student that already had a code keeps both its status and its value.
		assertThat(codeOf(fresh)).containsEntry("status", "PENDING").containsEntry("instructor_id", instructor);
		assertThat((String) codeOf(fresh).get("access_code")).matches("\\d{6}");
		assertThat(codeOf(rejected)).containsEntry("status", "REJECTED").containsEntry("access_code", rejectedCode);
		// The left join finds students with no access_code row at all, and there must be none
		// after the bulk run.
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM student s LEFT JOIN access_code a ON a.student_id = s.student_id WHERE a.student_id IS NULL",
				Long.class)).isZero();

		// An instructor account is refused with 403 and the admin-only message.
		ResponseEntity<JsonNode> refused = call(HttpMethod.GET, "/api/student/set-access-code-for-students", tokenOf(newAccount("instructor")), null, JsonNode.class);
		assertThat(refused.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
		assertThat(refused.getBody().get("message").asText()).isEqualTo("Only an administrator may do this.");
	}

}
