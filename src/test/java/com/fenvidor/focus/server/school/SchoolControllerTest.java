/*
 * Drives the /api/school/ endpoints over HTTP with tokens from tokenOf, and checks both the JSON
 * each call returns and the rows it leaves, which are read back through jdbc and row(...). Access
 * rules are tested by repeating a request with an account of another role or of another school,
 * then expecting 403, or 404 with "The school is not found.". Some work finishes after the
 * response is sent: auto-approval of wall posts and the classes made from Clever sections. The
 * tests wait for that work with Awaitility rather than asserting at once.
 */
package com.fenvidor.focus.server.school;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.account.entity.Account;

import java.sql.Timestamp;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * The /api/school/ endpoints, a school's account logged in through /login.
 */
class SchoolControllerTest extends SchoolFixtures {

	/**
	 * Takes the full path and returns only the parsed body; the status code is not checked.
	 */
	private JsonNode get(String path, String token) {
		return call(HttpMethod.GET, path, token, null, JsonNode.class).getBody();
	}

	@Test
	void oneSchoolIsReadByIdStudentEmailCountAndSettings() {
		Account account = newAccount("school");
		// Passing the account makes it the school's own login, which is what lets tokenOf(account)
		// read and change this school below.
		long school = newSchool(account, 0, null);
		long instructor = newInstructor(newAccount("instructor"), school);
		long student = newStudent(newAccount("student"), instructor, school, "Ana");
		String token = tokenOf(account);

		assertThat(get("/api/school/get/school/" + school, token).get("school_id").asLong()).isEqualTo(school);
		// Only the "School " prefix is checked, because the rest of the fixture's name is not
		// fixed.
		assertThat(post("/api/school/get-school-by-id", token, Map.of("school_id", school), JsonNode.class).getBody().get("school_name").asText())
				.startsWith("School ");
		assertThat(post("/api/school/get-school-by-student-id", token, Map.of("student_id", student), JsonNode.class).getBody()
				.get("school_id").asLong()).isEqualTo(school);
		assertThat(post("/api/school/get/school/email", token, Map.of("school_id", school), JsonNode.class).getBody().get("email").asText())
				.isEqualTo(account.getUsername());
		// The count endpoint returns a bare number rather than an object, so the root node itself
		// is read.
		assertThat(get("/api/school/get/students/count/" + school, token).asLong()).isEqualTo(1);

		JsonNode settings = post("/api/school/get-settings-by-id", token, Map.of("school_id", school), JsonNode.class).getBody();
		// A new school starts with journal and wall on and auto-approval off.
		// should_update_clever_id stays false while the school has no clever_id, and a school made
		// with a Clever ID reports true, even when that school is not this account's own.
		assertThat(settings.get("enable_journal").asBoolean()).isTrue();
		assertThat(settings.get("enable_wow").asBoolean()).isTrue();
		assertThat(settings.get("enable_auto_approve_wall_posts").asBoolean()).isFalse();
		assertThat(settings.get("should_update_clever_id").asBoolean()).isFalse();
		long linked = newSchool(null, 0, unique("clever-"));
		assertThat(post("/api/school/get-settings-by-id", token, Map.of("school_id", linked), JsonNode.class).getBody()
				.get("should_update_clever_id").asBoolean()).isTrue();
	}

	@Test
	void searchSchoolFindsARegistrationCodeWithoutToken() {
		long school = newSchool(null, 0, null);
		// The registration code is read from the row because the fixture generates it.
		String code = (String) row("school", school).get("registration_code");

		// No token is sent: searching by code is open without a login.
		ResponseEntity<JsonNode> found = post("/api/school/search/school", null, Map.of("code", code), JsonNode.class);
		assertThat(found.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(found.getBody().get("school_id").asLong()).isEqualTo(school);
		// A code that no school holds gives 404.
		assertThat(post("/api/school/search/school", null, Map.of("code", unique("S")), String.class).getStatusCode())
				.isEqualTo(HttpStatus.NOT_FOUND);
	}

	@Test
	void schoolsArePagedByNameAndSortOrder() {
		String prefix = unique("Paged ");
		jdbc.update("INSERT INTO school (school_name) VALUES (?), (?)", prefix + "A", prefix + "B");
		String token = tokenOf(newAccount("admin"));

		// Descending with one per page: page 0 holds only B, while totalElements still counts both
		// A and B.
		JsonNode page = get("/api/school/get/schools?school_name=" + prefix + "&pageSize=1&sortBy=school_name&orderBy=desc", token);
		assertThat(page.get("totalElements").asLong()).isEqualTo(2);
		assertThat(page.get("content").get(0).get("school_name").asText()).isEqualTo(prefix + "B");
	}

	@Test
	void studentsAndInstructorsOfASchoolAreListedToItsAccount() {
		Account account = newAccount("school");
		long school = newSchool(account, 0, null);
		// The first names are set after creation so that Amy sorts before Zed in the instructor
		// list, even though Zed was made first.
		long zed = instructor(null, school, null);
		jdbc.update("UPDATE instructor SET first_name = 'Zed' WHERE instructor_id = ?", zed);
		long amy = instructor(null, school, null);
		jdbc.update("UPDATE instructor SET first_name = 'Amy' WHERE instructor_id = ?", amy);
		long accepted = newStudent(newAccount("student"), zed, school, "Ana");
		// The three students get ACCEPTED, REJECTED and PENDING access codes. The list is expected
		// to hold only the first two, so a PENDING student is left out of both the page and the
		// count.
		newAccessCode(accepted, "ACCEPTED");
		newClass("Art", zed, school, accepted);
		long rejected = newStudent(newAccount("student"), zed, school, "Bob");
		newAccessCode(rejected, "REJECTED");
		newAccessCode(newStudent(newAccount("student"), zed, school, "Cid"), "PENDING");
		String token = tokenOf(account);

		JsonNode page = post("/api/school/get/students/by/school", token, Map.of("school_id", school), JsonNode.class).getBody();
		assertThat(page.get("totalElements").asLong()).isEqualTo(2);
		// ACCEPTED comes first and REJECTED second. The entry is expected to include the
		// instructor object and the student's classes.
		JsonNode first = page.get("content").get(0);
		assertThat(first.get("student_id").asLong()).isEqualTo(accepted);
		assertThat(first.get("status").asText()).isEqualTo("ACCEPTED");
		assertThat(first.get("instructor").get("instructor_id").asLong()).isEqualTo(zed);
		assertThat(first.get("classes").get(0).get("class_name").asText()).isEqualTo("Art");
		assertThat(page.get("content").get(1).get("status").asText()).isEqualTo("REJECTED");
		// Filtering by class name Art keeps only Ana, the one student in that class, whatever the
		// sort on gender.
		Map<String, Object> filter = Map.of("school_id", school, "class_name", "Art", "sortBy", "gender", "orderBy", "desc");
		assertThat(post("/api/school/get/students/by/school", token, filter, JsonNode.class).getBody().get("totalElements").asLong()).isEqualTo(1);
		// An instructor name that matches none of the school's instructors lists no student.
		filter = Map.of("school_id", school, "instructor_name", "Nobody");
		assertThat(post("/api/school/get/students/by/school", token, filter, JsonNode.class).getBody().get("totalElements").asLong()).isZero();
		// The count is of students, also when they are sorted by a column they leave empty.
		page = post("/api/school/get/students/by/school", token, Map.of("school_id", school, "sortBy", "gender", "pageSize", 1), JsonNode.class).getBody();
		// The page size is 1, yet the total is still the 2 listed students.
		assertThat(page.get("totalElements").asLong()).isEqualTo(2);

		Account other = newAccount("school");
		newSchool(other, 0, null);
		// The login of a different school gets 404 with the same message as a missing school, not
		// 403.
		ResponseEntity<JsonNode> notOwn = post("/api/school/get/students/by/school", tokenOf(other), Map.of("school_id", school), JsonNode.class);
		assertThat(notOwn.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		assertThat(notOwn.getBody().get("message").asText()).isEqualTo("The school is not found.");

		JsonNode instructors = post("/api/school/get/instructors/by/school", token, Map.of("school_id", school), JsonNode.class).getBody();
		// Instructors come ordered by first name, Amy before Zed, not in the order they were
		// created.
		assertThat(instructors).extracting(i -> i.get("instructor_id").asLong()).containsExactly(amy, zed);
	}

	@Test
	void wallAndJournalSwitchesChangeOnlyTheAccountsSchool() {
		Account account = newAccount("school");
		long school = newSchool(account, 0, null);
		long other = newSchool(null, 0, null);
		String token = tokenOf(account);

		// Each switch returns the updated school and writes the flag to its row.
		assertThat(post("/api/school/enable/wall/posts", token, Map.of("school_id", school, "enable_wow", false), JsonNode.class).getBody()
				.get("enable_wow").asBoolean()).isFalse();
		assertThat(post("/api/school/enable/journal", token, Map.of("school_id", school, "enable_journal", false), JsonNode.class).getBody()
				.get("enable_journal").asBoolean()).isFalse();
		assertThat(row("school", school)).containsEntry("enable_wow", false).containsEntry("enable_journal", false);

		// An administrator of the school may switch it too.
		Account admin = newAccount("admin");
		// An ORGANIZATION-type admin row for this school lets that admin account switch it as
		// well.
		jdbc.update("INSERT INTO organization_admin (account_id, organization_id, organization_type) VALUES (?, ?, 'ORGANIZATION')", admin.getAccount_id(), school);
		assertThat(post("/api/school/enable/wall/posts", tokenOf(admin), Map.of("school_id", school, "enable_wow", true), JsonNode.class).getBody()
				.get("enable_wow").asBoolean()).isTrue();

		// The owner of one school asking to switch another school gets 404, and the other school's
		// journal stays on.
		ResponseEntity<JsonNode> refused = post("/api/school/enable/journal", token, Map.of("school_id", other, "enable_journal", false), JsonNode.class);
		assertThat(refused.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		assertThat(refused.getBody().get("message").asText()).isEqualTo("The school is not found.");
		assertThat(row("school", other)).containsEntry("enable_journal", true);
	}

	/**
	 * Inserts a student wall post plus a pending approval request for it, and returns the
	 * request's id, which the checks below use.
	 */
	private long pendingPost(long student, String text) {
		long post = insert("INSERT INTO wall_post (student_id, text, type) VALUES (?, ?, 'student')", student, text);
		return insert("INSERT INTO wall_post_request (wall_post_id) VALUES (?)", post);
	}

	private boolean isActive(long request) {
		// Approval is seen as the request row being gone: a count of zero means the post was
		// approved.
		return jdbc.queryForObject("SELECT COUNT(*) FROM wall_post_request WHERE wall_post_request_id = ?", Long.class, request) == 0;
	}

	@Test
	void autoApprovalApprovesTheSchoolsCleanPendingPosts() {
		Account account = newAccount("school");
		long school = newSchool(account, 0, null);
		long student = newStudent(newAccount("student"), 0, school, "Ana");
		long clean = pendingPost(student, "A sunny day at school");
		// This text is expected to be held back, leaving its request pending and its post
		// inactive.
		long rude = pendingPost(student, "what a stupid day");
		// A post by a student of another school must stay pending when this school turns on
		// auto-approval.
		long elsewhere = pendingPost(newStudent(newAccount("student"), 0, newSchool(null, 0, null), "Bob"), "Hello");

		JsonNode saved = post("/api/school/auto/approve/wall/posts", tokenOf(account), Map.of("school_id", school, "auto_approve_wall_posts", true),
				JsonNode.class).getBody();
		assertThat(saved.get("auto_approve_wall_posts").asBoolean()).isTrue();
		// Approval happens after the response, so the test polls for up to ten seconds until the
		// clean post's request is removed.
		await().atMost(Duration.ofSeconds(10)).until(() -> isActive(clean));
		// The join only finds a row if the rude post's request still exists, and its post must be
		// inactive.
		assertThat(jdbc.queryForObject("SELECT w.is_active FROM wall_post w JOIN wall_post_request r ON r.wall_post_id = w.wall_post_id "
				+ "WHERE r.wall_post_request_id = ?", Boolean.class, rude)).isFalse();
		assertThat(isActive(elsewhere)).isFalse();

		// All schools at once is an administrator's job; turning it off starts no approvals.
		Map<String, Object> off = Map.of("auto_approve_wall_posts", false);
		// A school account gets 403 on the all-schools switch; only an administrator may use it.
		assertThat(post("/api/school/auto/approve/wall/posts/for/all/school", tokenOf(account), off, String.class).getStatusCode())
				.isEqualTo(HttpStatus.FORBIDDEN);
		assertThat(post("/api/school/auto/approve/wall/posts/for/all/school", tokenOf(newAccount("admin")), off, JsonNode.class).getBody()
				.get("message").asText()).isEqualTo("Automatic approval of wall posts has been set for every school.");
		// Turning the switch off for every school also clears this school's flag, which was set to
		// true above.
		assertThat(row("school", school)).containsEntry("auto_approve_wall_posts", false);
	}

	/**
	 * Builds the body that edit/profile expects: a school object plus a fresh username. A HashMap
	 * is used because address and clever_id may be null, which Map.of refuses.
	 */
	private SchoolBody profile(long school, String name, String address, String cleverId) {
		Map<String, Object> body = new HashMap<>();
		body.put("school_id", school);
		body.put("school_name", name);
		body.put("address", address);
		body.put("clever_id", cleverId);
		return new SchoolBody(body, unique("new-") + "@school.org");
	}

	/**
	 * Jackson writes the record as an object with the fields school and username.
	 */
	private record SchoolBody(Map<String, Object> school, String username) {
	}

	@Test
	void editProfileWithoutCleverSavesNameAddressAndEmailAndGivesNewTokens() {
		Account account = newAccount("school");
		long school = newSchool(account, 0, null);
		String token = tokenOf(account);

		// An empty name is refused with 409 before the address is looked at; a null address gets
		// its own message.
		ResponseEntity<JsonNode> missing = post("/api/school/edit/profile", token, profile(school, "", "1 Main Street", null), JsonNode.class);
		assertThat(missing.getStatusCode()).isEqualTo(HttpStatus.CONFLICT);
		assertThat(missing.getBody().get("message").asText()).isEqualTo("The school name is required.");
		assertThat(post("/api/school/edit/profile", token, profile(school, "Oak School", null, null), JsonNode.class).getBody()
				.get("message").asText()).isEqualTo("The address is required.");

		SchoolBody body = profile(school, "Oak School", "1 Main Street", null);
		ResponseEntity<JsonNode> saved = post("/api/school/edit/profile", token, body, JsonNode.class);
		assertThat(saved.getBody().get("school_name").asText()).isEqualTo("Oak School");
		assertThat(row("school", school)).containsEntry("address", "1 Main Street").containsEntry("clever_id", null);
		// The account's username becomes the submitted username.
		assertThat(accountRepository.findById(account.getAccount_id()).get().getUsername()).isEqualTo(body.username());
		// The reply carries a new access token and a refresh token. The new access token is used
		// right away to switch the journal, so it must still grant access to this school.
		String newToken = saved.getHeaders().getFirst(HttpHeaders.AUTHORIZATION);
		assertThat(saved.getHeaders().getFirst("Authorization_Refresh_Token")).isNotBlank();
		assertThat(post("/api/school/enable/journal", newToken, Map.of("school_id", school, "enable_journal", true), String.class).getStatusCode())
				.isEqualTo(HttpStatus.OK);
	}

	@Test
	void editProfileWithCleverIdTakesNameAndAddressFromCleverAndSyncsThePeople() {
		// release is given the school, teacher, student and section ids, and the teacher's e-mail,
		// that the assertions below expect the edit to pick up.
		release(RIVERBEND_MIDDLE, GRACE, EMMA, SCIENCE, "grace.miller@riverbend.example.org");
		Account account = newAccount("school");
		// The school's district carries the RIVERBEND Clever ID; the refusal test shows that a
		// district without one is refused.
		long school = newSchool(account, newDistrict(RIVERBEND, 100), null);
		// Grace has no Clever ID yet, only the e-mail, and the edit is expected to link her by
		// that e-mail.
		long grace = instructor("grace.miller@riverbend.example.org", school, null);
		long emma = student(grace, school, EMMA);
		long unlinked = newStudent(newAccount("student"), grace, school, "Una");

		// The submitted name and address, "Mine" and "Here", are replaced by the values from
		// Clever.
		ResponseEntity<JsonNode> saved = post("/api/school/edit/profile", tokenOf(account), profile(school, "Mine", "Here", RIVERBEND_MIDDLE), JsonNode.class);
		assertThat(saved.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(saved.getBody().get("school_name").asText()).isEqualTo("Riverbend Middle School");
		assertThat(saved.getBody().get("address").asText()).isEqualTo("48 Harbor Road, Riverbend, CA 95002");
		assertThat(row("school", school)).containsEntry("clever_id", RIVERBEND_MIDDLE);
		assertThat(saved.getHeaders().getFirst(HttpHeaders.AUTHORIZATION)).isNotBlank();

		// The teacher is found by e-mail and linked; the linked student takes Clever's data.
		assertThat(row("instructor", grace)).containsEntry("clever_id", GRACE).containsEntry("first_name", "Grace").containsEntry("last_name", "Miller");
		Map<String, Object> synced = row("student", emma);
		assertThat(synced).containsEntry("first_name", "Emma").containsEntry("last_name", "Johnson").containsEntry("gender", "Female")
				.containsEntry("standard_id", 8L).containsEntry("school_id", school).containsEntry("archived", false);
		// A student with no Clever link keeps the data the school entered.
		assertThat(row("student", unlinked)).containsEntry("first_name", "Una");
		assertThat(jdbc.queryForObject("SELECT status FROM access_code WHERE student_id = ?", String.class, emma)).isEqualTo("ACCEPTED");
		// Her section becomes a class of the school and its teacher.
		await().atMost(Duration.ofSeconds(10)).until(() -> !jdbc.queryForList("SELECT class_id FROM class WHERE clever_id = ?", SCIENCE).isEmpty());
		Map<String, Object> science = jdbc.queryForMap("SELECT * FROM class WHERE clever_id = ?", SCIENCE);
		assertThat(science).containsEntry("class_name", "Science, Grades 6-7").containsEntry("school_id", school).containsEntry("instructor_id", grace);
		// Emma is the only student placed in the class.
		assertThat(jdbc.queryForList("SELECT student_id FROM student_class WHERE class_id = ?", Long.class, science.get("class_id")))
				.containsExactly(emma);
	}

	private record Refusal(long school, String cleverId, String message) {
	}

	@Test
	void editProfileRefusesCleverIdsThatCannotBeUsed() {
		release(RIVERBEND_ELEMENTARY, CEDAR_GROVE);
		Account account = newAccount("school");
		long school = newSchool(account, newDistrict(RIVERBEND, 100), null);
		String token = tokenOf(account);
		// Another school already holds RIVERBEND_ELEMENTARY, which gives the in-use refusal.
		newSchool(null, 0, RIVERBEND_ELEMENTARY);

		// The cases are an id Clever lacks, an id that another school already holds, a school
		// whose district has no Clever ID, and a school whose district is HILLCREST, where
		// CEDAR_GROVE is not found.
		for (Refusal refusal : List.of(
				new Refusal(school, "no-such-school-in-clever", "Clever does not know this Clever ID."),
				new Refusal(school, RIVERBEND_ELEMENTARY, "This Clever ID is already in use. Please give another one."),
				new Refusal(newSchool(account, newDistrict(null, 0), null), CEDAR_GROVE, "The school's district is not linked to Clever."),
				new Refusal(newSchool(account, newDistrict(HILLCREST, 0), null), CEDAR_GROVE, "Clever does not know this Clever ID."))) {
			ResponseEntity<JsonNode> refused = post("/api/school/edit/profile", token, profile(refusal.school(), "Mine", "Here", refusal.cleverId()),
					JsonNode.class);
			assertThat(refused.getStatusCode()).isEqualTo(HttpStatus.CONFLICT);
			assertThat(refused.getBody().get("message").asText()).isEqualTo(refusal.message());
		}
		// None of the refusals wrote a Clever ID to the row.
		assertThat(row("school", school)).containsEntry("clever_id", null);
	}

	@Test
	void anAdministratorEditsAndDeletesASchoolAndNoOneElseMay() {
		Account account = newAccount("school");
		long school = newSchool(account, 0, null);
		trial("ORGANIZATION", school, 5);
		Map<String, Object> edit = new HashMap<>(Map.of("school_id", school, "school_name", "Elm School", "focus_on", "MENTAL_HEALTH",
				"email", unique("elm-") + "@school.org", "address", "2 Elm Road", "number_of_youth", 120));
		edit.put("licence_key_expiry_date", inDays(30));
		// Even the school's own account gets 403, as does an instructor. The row stays as it was:
		// not deleted and with no address.
		for (Account refused : new Account[] {account, newAccount("instructor")}) {
			assertThat(post("/api/school/edit", tokenOf(refused), edit, String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
			assertThat(post("/api/school/delete", tokenOf(refused), Map.of("school_id", school, "deleted", true), String.class).getStatusCode())
					.isEqualTo(HttpStatus.FORBIDDEN);
		}
		assertThat(row("school", school)).containsEntry("deleted", false).containsEntry("address", null);

		String admin = tokenOf(newAccount("admin"));
		assertThat(post("/api/school/edit", admin, edit, JsonNode.class).getBody().get("school_name").asText()).isEqualTo("Elm School");
		// An unlicensed school on its own keeps the new end on its free trial.
		assertThat(row("school", school)).containsEntry("address", "2 Elm Road").containsEntry("number_of_youth", 120L)
				.containsEntry("focus_on", "MENTAL_HEALTH").containsEntry("licence_key_expiry_date", null);
		// With no licence and no district, the school's free trial moves to end about 30 days
		// ahead.
		assertThat(jdbc.queryForObject("SELECT trial_end_date FROM free_trial WHERE organization_id = ? AND organization_type = 'ORGANIZATION'",
				Timestamp.class, school)).isCloseTo(inDays(30), 60_000);
		// The school account's username follows the edited email.
		assertThat(accountRepository.findById(account.getAccount_id()).get().getUsername()).isEqualTo(edit.get("email"));
		edit.put("address", "");
		// An empty address is refused with a message in the body.
		assertThat(post("/api/school/edit", admin, edit, JsonNode.class).getBody().get("message").asText()).isEqualTo("The address is required.");

		assertThat(post("/api/school/delete", admin, Map.of("school_id", school, "deleted", true), JsonNode.class).getBody().get("deleted").asBoolean())
				.isTrue();
		assertThat(row("school", school)).containsEntry("deleted", true);
	}

	@Test
	void aSchoolsStudentsForSelAnalyticsAndWhoCheckedIn() {
		long school = newSchool(null, 0, null);
		long instructor = newInstructor(newAccount("instructor"), school);
		long young = newStudent(newAccount("student"), instructor, school, "Kid");
		long older = newStudent(newAccount("student"), instructor, school, "Teen");
		// The SQL IF gives the young student standard_id 1 and the older one 9.
		jdbc.update("UPDATE student SET standard_id = IF(student_id = ?, 1, 9) WHERE student_id IN (?, ?)", young, young, older);
		newAccessCode(young, "ACCEPTED");
		newAccessCode(older, "ACCEPTED");
		newClass("Homeroom", instructor, school, young, older);
		// Only the older student gets an activity today; that activity is the check-in counted
		// below.
		jdbc.update("INSERT INTO activity (activity_type_id, student_id, start_date_time, created_at) VALUES (1, ?, NOW(), NOW())", older);
		// The token belongs to an instructor with no tie to this school.
		String token = tokenOf(newAccount("instructor"));

		JsonNode all = post("/api/school/get-students-by-school-id", token, Map.of("school_id", school), JsonNode.class).getBody();
		// Both students come back, the younger first.
		assertThat(all).extracting(s -> s.get("student_id").asLong()).containsExactly(young, older);
		// Analytics leave out the youngest grades (kindergarten to grade 2).
		JsonNode sel = post("/api/school/get-students-for-sel-analytics-by-school-id", token, Map.of("school_id", school), JsonNode.class).getBody();
		// Standard 1 falls in the excluded grades and standard 9 does not, so only the older
		// student is listed.
		assertThat(sel).extracting(s -> s.get("student_id").asLong()).containsExactly(older);

		// The window runs from yesterday to tomorrow in New York time and holds the older
		// student's activity, so the reply counts 1 of 2.
		Map<String, Object> period = Map.of("school_id", school, "fromDate", inDays(-1), "toDate", inDays(1), "timeZone", "America/New_York");
		assertThat(post("/api/school/out-of-student-who-logged-between", token, period, String.class).getBody())
				.isEqualTo("1 of 2 students checked in.");
		// A school with no students gives "0 of 0" rather than an error.
		Map<String, Object> empty = Map.of("school_id", newSchool(null, 0, null), "fromDate", inDays(-1), "toDate", inDays(1), "timeZone", "UTC");
		assertThat(post("/api/school/out-of-student-who-logged-between", token, empty, String.class).getBody()).isEqualTo("0 of 0 students checked in.");
	}

}
