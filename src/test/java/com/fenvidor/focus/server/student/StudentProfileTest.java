/*
 * Exercises the student profile endpoints: reads by token, id, account, Clever id or name; profile
 * edits by the student; password changes by an instructor; parent details; and class and standard
 * updates. Each result is checked through the JSON answer and through direct SQL on the student,
 * access_code, parent and student_class tables. Fixtures come from FocusTest helpers that create
 * accounts, schools, instructors, students and access codes, and tokenOf logs an account in.
 * callWithHeaders covers the endpoints that read their values from request headers. profile builds
 * a full edit body whose birth date is just past the requested age. The refusal test feeds a table
 * of path, body, status and message through a single loop.
 */
package com.fenvidor.focus.server.student;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.FocusTest;
import com.fenvidor.focus.server.account.entity.Account;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class StudentProfileTest extends FocusTest {

	@Test
	void profileReadsGiveTheStudentWithAccountStandardInstructorAndParent() {
		long school = newSchool(null);
		long instructor = newInstructor(newAccount("instructor"), school);
		// The parent is inserted with raw SQL, and its registration code is later expected back
		// inside the profile answer.
		long parent = insert("INSERT INTO parent (first_name, last_name, registration_code) VALUES ('Pat', 'Kin', 'PA123')");
		Account account = newAccount("student");
		long student = newStudent(account, instructor, school, "Ana");
		// Standard, avatar and parent are set directly so the profile has rows to join; the test
		// expects standard 5 to carry the name Grade 4.
		jdbc.update("UPDATE student SET standard_id = 5, avatar_id = 2, parent_id = ? WHERE student_id = ?", parent, student);
		String token = tokenOf(account);

		// get-by-token answers with the flat student row, while get-detail-by-token nests account
		// and student objects, which is why JSON pointers are used there.
		assertThat(call(HttpMethod.GET, "/api/student/get-by-token", token, null, JsonNode.class).getBody().get("student_id").asLong()).isEqualTo(student);
		JsonNode detail = call(HttpMethod.GET, "/api/student/get-detail-by-token", token, null, JsonNode.class).getBody();
		assertThat(detail.at("/account/username").asText()).isEqualTo(account.getUsername());
		assertThat(detail.at("/student/instructor_id").asLong()).isEqualTo(instructor);

		// get-profile nests the student, account, standard, instructor and parent objects; the
		// instructor's first name is expected to be Ina as the fixture creates it.
		JsonNode profile = post("/api/student/get-profile", token, Map.of("student_id", student), JsonNode.class).getBody();
		assertThat(profile.at("/student/first_name").asText()).isEqualTo("Ana");
		assertThat(profile.at("/account/account_id").asLong()).isEqualTo(account.getAccount_id());
		assertThat(profile.at("/standard/standard_name").asText()).isEqualTo("Grade 4");
		assertThat(profile.at("/instructor/first_name").asText()).isEqualTo("Ina");
		assertThat(profile.at("/parent/registration_code").asText()).isEqualTo("PA123");

		// Four paths that each answer with the flat student row for the same id; the .as label
		// names the path that failed.
		for (String path : new String[] { "get/student", "get/profile", "get-student-by-id", "get-by-student-id" }) {
			JsonNode s = post("/api/student/" + path, token, Map.of("student_id", student), JsonNode.class).getBody();
			assertThat(s.get("student_id").asLong()).as(path).isEqualTo(student);
			assertThat(s.get("first_name").asText()).as(path).isEqualTo("Ana");
		}
		// Only get/student is checked for the verified flag, which this student is expected to
		// have set.
		assertThat(post("/api/student/get/student", token, Map.of("student_id", student), JsonNode.class).getBody().get("verified").asBoolean()).isTrue();
		assertThat(post("/api/student/get-by-account-id", token, Map.of("account_id", account.getAccount_id()), JsonNode.class).getBody()
				.get("student_id").asLong()).isEqualTo(student);
	}

	@Test
	void unknownStudentIsNotFoundOrAnEmptyAnswer() {
		// An instructor token is used, so the lookups run for a caller who is not the student.
		String token = tokenOf(newAccount("instructor"));
		// No student has id -1. get/profile answers 404 with a message, while the two id lookups
		// below answer 200 with no body, which reads as a null JsonNode.
		ResponseEntity<JsonNode> missing = post("/api/student/get/profile", token, Map.of("student_id", -1), JsonNode.class);
		assertThat(missing.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		assertThat(missing.getBody().get("message").asText()).isEqualTo("No such student.");
		for (String path : new String[] { "get-student-by-id", "get-by-student-id" }) {
			ResponseEntity<JsonNode> none = post("/api/student/" + path, token, Map.of("student_id", -1), JsonNode.class);
			assertThat(none.getStatusCode()).isEqualTo(HttpStatus.OK);
			assertThat(none.getBody()).isNull();
		}
		// an account that is not a student's
		ResponseEntity<JsonNode> notStudent = call(HttpMethod.GET, "/api/student/get-by-token", token, null, JsonNode.class);
		assertThat(notStudent.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(notStudent.getBody()).isNull();
	}

	/**
	 * headers holds name and value in turn, so its length must be even. Each pair is set alongside
	 * the Authorization token, the body names the student under id, and a 200 answer is required.
	 */
	private void callWithHeaders(String path, String token, long student, String... headers) {
		HttpHeaders h = new HttpHeaders();
		h.set(HttpHeaders.AUTHORIZATION, token);
		for (int i = 0; i < headers.length; i += 2) {
			h.set(headers[i], headers[i + 1]);
		}
		assertThat(rest.exchange(path, HttpMethod.POST, new HttpEntity<>(Map.of("id", student), h), String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
	}

	/**
	 * The HashMap copy lets date_of_birth be added. The birth date is age years and one day before
	 * today, so age 10 gives a student just past a tenth birthday, and age 3 falls below the
	 * accepted 4 to 19.
	 */
	private Map<String, Object> profile(long student, String firstName, int age) {
		Map<String, Object> body = new HashMap<>(Map.of("student_id", student, "first_name", firstName, "last_name", "Lee", "ethnicity", "Asian",
				"gender", "female", "avatar_id", 3, "standard_id", 7));
		body.put("date_of_birth", LocalDate.now().minusYears(age).minusDays(1).toString());
		return body;
	}

	@Test
	void profileChangesAreStored() {
		long school = newSchool(null);
		Account instructorAccount = newAccount("instructor");
		long instructor = newInstructor(instructorAccount, school);
		Account account = newAccount("student");
		long student = newStudent(account, 0, 0, "Ana");
		// The accepted access code is the row that the later queries join on, where the youth edit
		// stores the instructor and save-profile stores the parent.
		newAccessCode(student, "ACCEPTED");
		String token = tokenOf(account);

		// The language comes from Accept-Language, while operating system and browser come from
		// custom headers with those names.
		callWithHeaders("/api/student/set-language", token, student, HttpHeaders.ACCEPT_LANGUAGE, "es");
		callWithHeaders("/api/student/set-os-and-browser", token, student, "operating_system", "Android", "browser", "Chrome");
		assertThat(jdbc.queryForMap("SELECT language, operating_system, browser FROM student WHERE student_id = ?", student))
				.containsEntry("language", "es").containsEntry("operating_system", "Android").containsEntry("browser", "Chrome");

		// Only the instructor share flag is checked in the answer; the parents flag is sent as
		// false.
		JsonNode shared = post("/api/student/should-share-with-instructor-and-parents", token,
				Map.of("share_journal_with_instructor", true, "share_journal_with_parents", false), JsonNode.class).getBody();
		assertThat(shared.get("share_journal_with_instructor").asBoolean()).isTrue();

		// username2 renames the account, and a login with the new name and the old PASSWORD proves
		// the rename.
		Map<String, Object> edit = profile(student, "Bea", 10);
		edit.put("username2", "bea-" + student);
		JsonNode edited = post("/api/student/edit/profile", token, edit, JsonNode.class).getBody();
		assertThat(edited.get("first_name").asText()).isEqualTo("Bea");
		assertThat(edited.get("standard_id").asLong()).isEqualTo(7);
		assertThat(login("bea-" + student, PASSWORD).getStatusCode()).isEqualTo(HttpStatus.OK);

		// The student was created with school 0. After the youth edit, the student carries the
		// instructor's school and the access code carries the instructor; avatar_id compares as 4L
		// because the column comes back as a Long.
		Map<String, Object> youth = new HashMap<>(Map.of("instructor_id", instructor, "avatar_id", 4, "share_your_success", true));
		JsonNode young = post("/api/student/edit/profile/youth", token, youth, JsonNode.class).getBody();
		assertThat(young.get("instructor_id").asLong()).isEqualTo(instructor);
		assertThat(jdbc.queryForMap("SELECT s.school_id, s.avatar_id, a.instructor_id FROM student s JOIN access_code a ON a.student_id = s.student_id WHERE s.student_id = ?", student))
				.containsEntry("school_id", school).containsEntry("avatar_id", 4L).containsEntry("instructor_id", instructor);

		// save-profile writes the standard and gender on the student row and the parent on the
		// access code.
		long parent = insert("INSERT INTO parent (first_name) VALUES ('Pat')");
		Map<String, Object> save = new HashMap<>(Map.of("student_id", student, "school_id", school, "avatar_id", 5, "gender", "male", "ethnicity", "Other",
				"standard_id", 9, "instructor_id", instructor, "parent_id", parent, "share_your_success", false));
		assertThat(post("/api/student/save-profile", token, save, JsonNode.class).getBody().get("parent_id").asLong()).isEqualTo(parent);
		assertThat(jdbc.queryForMap("SELECT s.standard_id, s.gender, a.parent_id FROM student s JOIN access_code a ON a.student_id = s.student_id WHERE s.student_id = ?", student))
				.containsEntry("standard_id", 9L).containsEntry("gender", "male").containsEntry("parent_id", parent);

		// The instructor became the student's instructor through the youth edit above; the refusal
		// test shows a 403 for a student who is not the caller's.
		JsonNode changed = post("/api/student/change-password", tokenOf(instructorAccount), Map.of("student_id", student, "password", "new-secret"), JsonNode.class).getBody();
		assertThat(changed.get("message").asText()).isEqualTo("The password has been changed.");
		// After the change, the new password logs in and the old one gets 401.
		assertThat(login(account.getUsername(), "new-secret").getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(login(account.getUsername(), PASSWORD).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
	}

	@Test
	void profileChangesRefuseMissingOrWrongValuesWithTheirMessage() {
		long school = newSchool(null);
		long otherSchoolInstructor = newInstructor(newAccount("instructor"), newSchool(null));
		Account account = newAccount("student");
		long student = newStudent(account, 0, school, "Ana");
		long classmate = newStudent(newAccount("student"), 0, school, "Cid");
		String token = tokenOf(account);

		// An empty first name must be refused before any other check reports a different message.
		Map<String, Object> noName = profile(student, "", 10);
		Map<String, Object> tooYoung = profile(student, "Bea", 3);
		Map<String, Object> takenName = profile(student, "Bea", 10);
		takenName.put("username2", newAccount("student").getUsername());
		// The parent row uses only column defaults. A birth date twenty years and one day ago lies
		// above the 19-year limit.
		Map<String, Object> savedTooYoung = new HashMap<>(Map.of("student_id", student, "school_id", school, "parent_id", insert("INSERT INTO parent () VALUES ()")));
		savedTooYoung.put("date_of_birth", LocalDate.now().minusYears(20).minusDays(1).toString());
		// The instructor belongs to a different school from the student's.
		Map<String, Object> otherSchool = Map.of("student_id", student, "school_id", school, "instructor_id", otherSchoolInstructor);
		// Ids of -1 match no parent or instructor row.
		Map<String, Object> nobody = Map.of("instructor_id", -1, "parent_id", -1, "avatar_id", 1);
		// Each row holds a path, a body, the expected status and the expected message, and every
		// row is sent with the student's own token.
		Object[][] cases = {
				{ "edit/profile", noName, 409, "Please give the first name." },
				{ "edit/profile", tooYoung, 409, "The age must be between 4 and 19 years." },
				{ "edit/profile", takenName, 409, "This username is already taken." },
				{ "save-profile", savedTooYoung, 409, "The age must be between 4 and 19 years." },
				{ "change-password", Map.of("student_id", student, "password", "abc"), 409, "The password must have at least 6 characters." },
				{ "change-password", Map.of("student_id", -1, "password", "abcdef"), 404, "No such student." },
				{ "change-password", Map.of("student_id", classmate, "password", "abcdef"), 403, "This student is not one of yours." },
				{ "save-profile", otherSchool, 404, "The instructor must belong to the student's school." },
				{ "edit/profile/youth", Map.of("instructor_id", otherSchoolInstructor, "avatar_id", 1), 404, "The instructor must belong to the student's school." },
				{ "edit/profile/youth", nobody, 404, "Please give a parent or an instructor that exists." } };
		for (Object[] c : cases) {
			ResponseEntity<JsonNode> answer = post("/api/student/" + c[0], token, c[1], JsonNode.class);
			// The status is compared as an int, and the label names the path of the failing row.
			assertThat(answer.getStatusCode().value()).as((String) c[0]).isEqualTo(c[2]);
			assertThat(answer.getBody().get("message").asText()).isEqualTo(c[3]);
		}
		// An instructor calling the student share endpoint gets 403 even with an empty body.
		assertThat(post("/api/student/should-share-with-instructor-and-parents", tokenOf(newAccount("instructor")), Map.of(), JsonNode.class)
				.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
	}

	@Test
	void oneStudentIsLookedUpAndUpdatedThroughItsOwnMappings() {
		long school = newSchool(null);
		Account instructorAccount = newAccount("instructor");
		long instructor = newInstructor(instructorAccount, school);
		Account account = newAccount("student");
		long student = newStudent(account, instructor, school, "Ana");
		// This student shares the first name and the instructor, so the count by instructor is 2.
		// Because the name search expects only the first student, it relies on the last names
		// differing.
		long other = newStudent(newAccount("student"), instructor, school, "Ana");
		// The Clever id is derived from the student id, so it is unique within the run.
		String cleverId = "c-" + student;
		jdbc.update("UPDATE student SET clever_id = ? WHERE student_id = ?", cleverId, student);
		Map<String, Object> names = jdbc.queryForMap("SELECT first_name, last_name FROM student WHERE student_id = ?", student);
		String token = tokenOf(instructorAccount);

		assertThat(post("/api/student/get-by-clever-id", token, Map.of("clever_id", cleverId), JsonNode.class).getBody().get("student_id").asLong())
				.isEqualTo(student);
		assertThat(post("/api/student/get-student-by-account-id", token, Map.of("account_id", account.getAccount_id()), JsonNode.class).getBody()
				.get("student_id").asLong()).isEqualTo(student);
		// Each lookup must return exactly this student: by Clever id with an unknown username, by
		// username with an unknown Clever id, by first and last name, and by a demographic search
		// narrowed to the listed ids.
		Object[][] lists = { { "get-students-by-clever-id-or-username", Map.of("clever_id", cleverId, "username", "nobody") },
				{ "get-students-by-clever-id-or-username", Map.of("clever_id", "none", "username", account.getUsername()) },
				{ "get-students-by-first-name-and-last-name", names },
				{ "search-student-by-demographic-and-ids", Map.of("search", Map.of("first_name", "Ana"), "student_ids", List.of(student)) } };
		for (Object[] list : lists) {
			JsonNode found = post("/api/student/" + list[0], token, list[1], JsonNode.class).getBody();
			assertThat(found).as((String) list[0]).extracting(s -> s.get("student_id").asLong()).containsExactly(student);
		}
		// Both students of the instructor are counted, and the answer is a bare number.
		assertThat(post("/api/student/get-students-count-by-instructor-id", token, Map.of("instructor_id", instructor), Long.class).getBody()).isEqualTo(2);
		// A valid id returns that student's row, while -1 returns 404 with a message.
		assertThat(post("/api/student/is-valid-student", token, Map.of("student_id", other), JsonNode.class).getBody().get("student_id").asLong())
				.isEqualTo(other);
		ResponseEntity<JsonNode> invalid = post("/api/student/is-valid-student", token, Map.of("student_id", -1), JsonNode.class);
		assertThat(invalid.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		assertThat(invalid.getBody().get("message").asText()).isEqualTo("No such student.");

		// The email is built from the student id so that each run uses a fresh address; the answer
		// carries the new parent_id.
		Map<String, Object> parentDetail = Map.of("student_id", student, "country_code", "+1", "phone", "5550001111", "email", "pat-" + student + "@test.org");
		long parent = post("/api/student/set-parent-detail", token, parentDetail, JsonNode.class).getBody().get("parent_id").asLong();
		assertThat(jdbc.queryForMap("SELECT country_code, phone FROM parent WHERE parent_id = ?", parent)).containsEntry("phone", "5550001111");
		// An invalid email is refused with a message in the body; the status is not checked.
		assertThat(post("/api/student/set-parent-detail", token, Map.of("student_id", student, "email", "not-an-email"), JsonNode.class).getBody()
				.get("message").asText()).isEqualTo("The email address is not valid.");

		// After the update, the student has exactly one student_class row, pointing at the new
		// class.
		long group = newClass("Art", instructor, school);
		assertThat(post("/api/student/update-class-id-by-student-id", token, Map.of("class_id", group, "student_id", student), String.class).getStatusCode())
				.isEqualTo(HttpStatus.OK);
		assertThat(jdbc.queryForList("SELECT class_id FROM student_class WHERE student_id = ?", Long.class, student)).containsExactly(group);
		// Only the standard is read back; grade_id is sent but not checked.
		post("/api/student/update-standard-id-and-grade-id-by-student-id", token, Map.of("standard_id", 7, "grade_id", 3, "student_id", student), String.class);
		assertThat(jdbc.queryForObject("SELECT standard_id FROM student WHERE student_id = ?", Long.class, student)).isEqualTo(7);
	}

}
