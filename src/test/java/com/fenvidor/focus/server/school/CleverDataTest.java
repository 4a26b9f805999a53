/*
 * Checks CleverDataService and the Clever endpoints in the running program, using the district,
 * school, instructor, student and account helpers, roster constants, row reads and HTTP calls of
 * SchoolFixtures. The tests cover roster lookups, linking teachers by email, code sign-in for
 * teachers and students with the student and parent sync, adding an instructor to a student,
 * Clever id uniqueness, and the administrator's full sync. A GreenMail SMTP server catches the
 * welcome mail. Awaitility waits for work that finishes after the call returns, such as the
 * section import and the mail.
 */
package com.fenvidor.focus.server.school;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.clever.model.CleverUser;
import com.fenvidor.focus.server.clever.request.CleverCodeRequest;
import com.fenvidor.focus.server.clever.request.CleverInstructorAddRequest;
import com.fenvidor.focus.server.clever.service.data.CleverDataService;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.sql.Date;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.server.ResponseStatusException;

/**
 * CleverDataService in the running program, against the Clever stand-in; the parents' welcome mail
 * arrives at GreenMail.
 */
class CleverDataTest extends SchoolFixtures {

	/**
	 * GreenMail listens for SMTP on the MAIL_PORT environment variable, or on 18025 when it is
	 * unset. The program's mail must reach this port for the welcome test to pass.
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(
			new ServerSetup(Integer.parseInt(System.getenv().getOrDefault("MAIL_PORT", "18025")), null, "smtp"));

	@Autowired
	private CleverDataService cleverDataService;

	/**
	 * Only the id is set, and the redirect-url sync calls here receive nothing more.
	 */
	private static CleverUser user(String id) {
		CleverUser user = new CleverUser();
		user.setId(id);
		return user;
	}

	/**
	 * The table name is concatenated into the SQL, so callers pass only fixed table names.
	 */
	private Map<String, Object> cleverRow(String table, String cleverId) {
		return jdbc.queryForMap("SELECT * FROM " + table + " WHERE clever_id = ?", cleverId);
	}

	private ResponseEntity<JsonNode> search(String what, String token, String query) {
		// The query string is appended as given. A null token sends the call without
		// authorization, which the student and district searches accept.
		return call(HttpMethod.GET, "/api/clever/search/" + what + "?" + query, token, null, JsonNode.class);
	}

	@Test
	void theLookupsAnswerFromTheRosterWithTheDistrictsToken() {
		// A district that the roster grants is found by its Clever id, while one it does not grant
		// is refused with a message.
		assertThat(cleverDataService.getDistrictByCleverId(LAKESIDE).getName()).isEqualTo("Lakeside County Schools");
		assertThatThrownBy(() -> cleverDataService.getDistrictByCleverId(HILLCREST))
				.hasMessageContaining("Clever has no district with the Clever ID " + HILLCREST);

		long district = newDistrict(RIVERBEND, 0);
		long school = newSchool(null, district, null);
		long instructor = newInstructor(newAccount("instructor"), school);
		String token = tokenOf(newAccount("school"));
		// School searches are limited to the given district, so a school of another Clever
		// district gives an empty body.
		assertThat(search("school", token, "district_id=" + district + "&clever_id=" + RIVERBEND_MIDDLE).getBody().get("name").asText())
				.isEqualTo("Riverbend Middle School");
		assertThat(search("school", token, "district_id=" + district + "&clever_id=" + LAKESIDE_HIGH).getBody()).isNull();
		// Instructor searches are limited to the school's district in the same way.
		assertThat(search("instructor", token, "school_id=" + school + "&clever_id=" + MARIA).getBody().get("email").asText())
				.isEqualTo("maria.ortiz@riverbend.example.org");
		assertThat(search("instructor", token, "school_id=" + school + "&clever_id=" + LIAM).getBody()).isNull();
		// The student and district searches need no token.
		assertThat(search("student", null, "instructor_id=" + instructor + "&clever_id=" + SOFIA).getBody().at("/name/last").asText()).isEqualTo("Ramirez");

		// A district with no Clever id and one that Clever does not grant are refused with
		// different messages.
		assertThat(search("school", token, "district_id=" + newDistrict(null, 0) + "&clever_id=" + RIVERBEND_MIDDLE).getBody().get("message").asText())
				.isEqualTo("The district is not linked to Clever.");
		assertThat(search("school", token, "district_id=" + newDistrict(HILLCREST, 0) + "&clever_id=" + RIVERBEND_MIDDLE).getBody().get("message").asText())
				.isEqualTo("Clever does not give access to this district.");
		// An unknown instructor id is answered with 404 before Clever is asked.
		ResponseEntity<JsonNode> noInstructor = search("student", null, "instructor_id=-1&clever_id=" + SOFIA);
		assertThat(noInstructor.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		assertThat(noInstructor.getBody().get("message").asText()).isEqualTo("The instructor is not found.");

		JsonNode graph = search("district", null, "clever_id=" + LAKESIDE).getBody();
		assertThat(graph.at("/cleverDistrict/id").asText()).isEqualTo(LAKESIDE);
		// The district search returns the whole roster graph: its schools in order and the count
		// of each kind of record.
		assertThat(graph.get("cleverSchools")).extracting(s -> s.get("id").asText()).containsExactly(LAKESIDE_HIGH, CEDAR_GROVE);
		assertThat(graph.get("cleverInstructors")).hasSize(2);
		assertThat(graph.get("cleverStudents")).hasSize(3);
		assertThat(graph.get("cleverSections")).hasSize(2);
		assertThat(graph.get("cleverParents")).hasSize(2);
		assertThat(search("district", null, "clever_id=" + HILLCREST).getBody().get("message").asText())
				.isEqualTo("Clever does not give access to this district.");
	}

	@Test
	void aTeacherIsLinkedByEmailAtMostOnceADay() {
		release(DAVID, "david.chen@riverbend.example.org");
		long school = newSchool(null, newDistrict(RIVERBEND, 0), null);
		// One instructor has the email that Clever holds for this teacher. The other has no email
		// and must stay unlinked.
		long david = instructor("david.chen@riverbend.example.org", school, null);
		long other = instructor(null, school, null);

		cleverDataService.SyncInstructorByCleverId(school, DAVID);
		// The sync finds the row by email and writes the Clever id and the names.
		assertThat(row("instructor", david)).containsEntry("clever_id", DAVID).containsEntry("first_name", "David").containsEntry("last_name", "Chen");
		assertThat(row("instructor", other)).containsEntry("clever_id", null).containsEntry("first_name", "Old");

		jdbc.update("UPDATE instructor SET first_name = 'Old' WHERE instructor_id = ?", david);
		// An immediate second sync leaves the locally changed name alone, because a teacher is
		// synced at most once a day.
		cleverDataService.SyncInstructorByCleverId(school, DAVID);
		assertThat(row("instructor", david)).containsEntry("first_name", "Old");

		// A teacher whom Clever gives no name is linked all the same; an id Clever does not know is refused.
		String lee = "a41d5e0c7b2f9e8d6c3b1a07";
		release(lee, "lee.wong@riverbend.example.org");
		long wong = instructor("lee.wong@riverbend.example.org", school, null);
		cleverDataService.SyncInstructorByCleverId(school, lee);
		// The row is linked, but its fixture first name stays because Clever gives no name.
		assertThat(row("instructor", wong)).containsEntry("clever_id", lee).containsEntry("first_name", "Old");
		assertThatThrownBy(() -> cleverDataService.SyncInstructorByCleverId(school, unique("unknown-")))
				.hasMessageContaining("Clever does not know this Clever ID.");
	}

	private ResponseEntity<JsonNode> signIn(CleverCodeRequest request) {
		return post("/api/clever/sign-in", null, request, JsonNode.class);
	}

	/**
	 * Signs in with the roster's code of a user and gives the new token, once it has opened the path.
	 */
	private String signIn(String code, String path) {
		// The sign-in call sends no token.
		ResponseEntity<JsonNode> signedIn = signIn(CleverCodeRequest.builder().code(code).build());
		assertThat(signedIn.getStatusCode()).isEqualTo(HttpStatus.OK);
		// A refresh token must come back alongside the access token.
		assertThat(signedIn.getHeaders().getFirst("Authorization_Refresh_Token")).isNotBlank();
		String token = signedIn.getHeaders().getFirst(HttpHeaders.AUTHORIZATION);
		// Opening the path with the new token proves that the token works before it is returned.
		assertThat(call(HttpMethod.GET, path, token, null, JsonNode.class).getStatusCode()).isEqualTo(HttpStatus.OK);
		return token;
	}

	@Test
	void aTeacherSignsInWithACleverCodeAndMovesToItsCleverSchoolAndGetsItsSections() {
		release(MARIA, RIVERBEND_ELEMENTARY, KINDERGARTEN_HOMEROOM);
		long district = newDistrict(RIVERBEND, 0);
		long elementary = newSchool(null, district, RIVERBEND_ELEMENTARY);
		// The teacher starts in a school that has no Clever id, with a Clever id of its own.
		long maria = instructor(null, newSchool(null, district, null), MARIA);

		// Maria signs in with her code: her instructor row is synced and the token is her account's.
		String token = signIn("39c1b0f529d8e5e6e7e7", "/api/account/get-by-token");
		assertThat(call(HttpMethod.GET, "/api/account/get-by-token", token, null, JsonNode.class).getBody().get("account_id").asLong())
				.isEqualTo(row("instructor", maria).get("account_id"));
		// An unknown code and the right code with a foreign redirect address get the same 404
		// message.
		for (CleverCodeRequest refused : new CleverCodeRequest[] {CleverCodeRequest.builder().code("no-such-code").build(),
				new CleverCodeRequest("39c1b0f529d8e5e6e7e7", "http://elsewhere.example.org/")}) {
			ResponseEntity<JsonNode> answer = signIn(refused);
			assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
			assertThat(answer.getBody().get("message").asText()).isEqualTo("Clever refused the sign-in. Please send the right code and redirect address.");
		}
		// The teacher is moved to the local school whose Clever id matches its Clever school, and
		// it stays unarchived.
		assertThat(row("instructor", maria)).containsEntry("first_name", "Maria").containsEntry("school_id", elementary)
				.containsEntry("archived", false);
		// Sections are imported after the sign-in returns, so the class row is awaited for up to
		// 10 seconds.
		await().atMost(Duration.ofSeconds(10)).until(() -> jdbc.queryForObject("SELECT COUNT(*) FROM class WHERE clever_id = ?", Long.class,
				KINDERGARTEN_HOMEROOM) == 1);
		assertThat(cleverRow("class", KINDERGARTEN_HOMEROOM)).containsEntry("instructor_id", maria).containsEntry("school_id", elementary)
				.containsEntry("class_name", "Kindergarten Homeroom");

		// A staff member without a teacher role goes to the first of its schools.
		release(PAUL, RIVERBEND_MIDDLE);
		long middle = newSchool(null, district, RIVERBEND_MIDDLE);
		long paul = instructor(null, elementary, PAUL);
		cleverDataService.syncInstructorFromRedirectUrl(user(PAUL));
		// The staff member is moved from the elementary school to the middle school, which is its
		// first school in Clever.
		assertThat(row("instructor", paul)).containsEntry("last_name", "Bennett").containsEntry("school_id", middle);

		// An id that matches no local instructor is refused with a message asking to try later.
		assertThatThrownBy(() -> cleverDataService.syncInstructorFromRedirectUrl(user(unique("unknown-"))))
				.hasMessageContaining("Your account cannot be set up right now. Please try again later.");
		// An instructor Clever no longer knows is archived.
		String gone = unique("gone-");
		long archived = instructor(null, elementary, gone);
		cleverDataService.syncInstructorFromRedirectUrl(user(gone));
		assertThat(row("instructor", archived)).containsEntry("archived", true);
		// An instructor of a school without a district is left as it is.
		String alone = unique("alone-");
		long lone = instructor(null, newSchool(null, 0, null), alone);
		// The lone instructor's own row is returned unchanged, because its school has no district
		// to sync from.
		assertThat(cleverDataService.syncInstructorFromRedirectUrl(user(alone)).getInstructor_id()).isEqualTo(lone);
	}

	private String passwordIn(MimeMessage mail) throws Exception {
		// The mail content is cast to String, so this helper expects a single-part message with
		// the password in bold.
		Matcher matcher = Pattern.compile("Password: <b>([^<]+)</b>").matcher((String) mail.getContent());
		assertThat(matcher.find()).isTrue();
		return matcher.group(1);
	}

	@Test
	void aStudentSignsInWithACleverCodeTakesCleverDataAndItsNewParentIsWelcomedOnce() throws Exception {
		String laura = "laura.carter@mail.example.com";
		release(LIAM, RIVERBEND_ELEMENTARY, KINDERGARTEN_HOMEROOM, "028b010b30d2281f2efc4939", laura);
		long elementary = newSchool(null, newDistrict(RIVERBEND, 0), RIVERBEND_ELEMENTARY);
		// The student starts with no instructor, in the school linked to its Clever school.
		long liam = student(0, elementary, LIAM);

		String token = signIn("faa692e16350c8c038c2", "/api/student/get-by-token");
		assertThat(call(HttpMethod.GET, "/api/student/get-by-token", token, null, JsonNode.class).getBody().get("student_id").asLong()).isEqualTo(liam);
		Map<String, Object> student = row("student", liam);
		// Name, gender, ethnicity, birth date and standard are all taken from Clever, and the
		// student is unarchived.
		assertThat(student).containsEntry("first_name", "Liam").containsEntry("last_name", "Carter").containsEntry("gender", "Male")
				.containsEntry("ethnicity", "White European").containsEntry("date_of_birth", Date.valueOf("2019-03-14"))
				.containsEntry("standard_id", 1L).containsEntry("archived", false);
		// The sign-in also creates the student's access code with the status ACCEPTED.
		assertThat(jdbc.queryForObject("SELECT status FROM access_code WHERE student_id = ?", String.class, liam)).isEqualTo("ACCEPTED");
		Map<String, Object> parent = row("parent", (Long) student.get("parent_id"));
		// The parent's phone is stored without the country code, which goes to its own column with
		// the default +1.
		assertThat(parent).containsEntry("first_name", "Laura").containsEntry("last_name", "Carter").containsEntry("phone", "5552013344")
				.containsEntry("country_code", "+1").containsEntry("phone_type", "Cell").containsEntry("school_id", elementary);
		// The parent's district is the local district linked to the Clever district.
		assertThat(jdbc.queryForObject("SELECT clever_id FROM district WHERE district_id = ?", String.class, parent.get("district_id")))
				.isEqualTo(RIVERBEND);
		// The mail is sent after the sign-in returns, so it is awaited for up to 10 seconds.
		await().atMost(Duration.ofSeconds(10)).until(() -> greenMail.getReceivedMessagesForDomain(laura).length == 1);
		MimeMessage welcome = greenMail.getReceivedMessagesForDomain(laura)[0];
		assertThat(welcome.getSubject()).isEqualTo("Welcome to Clymb");
		// The password from the mail must open the parent's account.
		assertThat(login(laura, passwordIn(welcome)).getStatusCode()).isEqualTo(HttpStatus.OK);
		await().atMost(Duration.ofSeconds(10)).until(() -> jdbc.queryForList("SELECT sc.student_id FROM student_class sc JOIN class c "
				+ "ON c.class_id = sc.class_id WHERE c.clever_id = ?", Long.class, KINDERGARTEN_HOMEROOM).contains(liam));

		// A day later the sync updates the same rows: no second parent, code or mail.
		jdbc.update("UPDATE student SET last_sync = NOW() - INTERVAL 2 DAY, first_name = 'Old' WHERE student_id = ?", liam);
		signIn("faa692e16350c8c038c2", "/api/student/get-by-token");
		assertThat(row("student", liam)).containsEntry("first_name", "Liam").containsEntry("parent_id", parent.get("parent_id"));
		// Counting by the parent's Clever id and by the student's access codes shows that the rows
		// were updated, not duplicated.
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM parent WHERE clever_id = '028b010b30d2281f2efc4939'", Long.class)).isEqualTo(1);
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM access_code WHERE student_id = ?", Long.class, liam)).isEqualTo(1);
		// The pause gives a late second mail time to arrive before the count is checked.
		Thread.sleep(1000);
		assertThat(greenMail.getReceivedMessagesForDomain(laura)).hasSize(1);
	}

	@Test
	void aStudentFollowsItsCleverSchoolAndItsParentKeepsAForeignCountryCode() {
		release(LUCAS, CEDAR_GROVE, "300fad33420718d0fd45fbb2", "daniel.rivera@mail.example.com");
		long district = newDistrict(LAKESIDE, 0);
		long cedarGrove = newSchool(null, district, CEDAR_GROVE);
		long old = newSchool(null, district, null);
		// The student starts in an old school with an instructor of that school.
		long lucas = student(newInstructor(newAccount("instructor"), old), old, LUCAS);

		cleverDataService.syncStudentFromRedirectUrl(user(LUCAS));
		Map<String, Object> student = row("student", lucas);
		// The student follows its Clever school, and the old instructor is cleared because it
		// belongs to the school the student left.
		assertThat(student).containsEntry("school_id", cedarGrove).containsEntry("instructor_id", null)
				.containsEntry("ethnicity", "Hispanic, Latino, or Spanish origin").containsEntry("standard_id", 4L);
		assertThat(row("parent", (Long) student.get("parent_id"))).containsEntry("first_name", "Daniel").containsEntry("last_name", "Rivera")
				.containsEntry("country_code", "+52").containsEntry("phone", "5512345678");
	}

	@Test
	void aStudentWhoseCleverSchoolIsNotHereLosesItsSchoolGetsItsSectionsAndSignsInAgain() {
		release(OLIVER, LAKESIDE_HIGH, ALGEBRA);
		long oliver = student(0, newSchool(null, newDistrict(LAKESIDE, 0), null), OLIVER);

		signIn("e514bb8a5a4c80e3b4b7", "/api/student/get-by-token");
		// The student's Clever school has no local row, so the sync clears its school but still
		// fills its name.
		assertThat(row("student", oliver)).containsEntry("first_name", "Oliver").containsEntry("school_id", null);
		// The sections are still imported, so the student joins the Clever class.
		await().atMost(Duration.ofSeconds(10)).until(() -> jdbc.queryForList("SELECT sc.student_id FROM student_class sc JOIN class c "
				+ "ON c.class_id = sc.class_id WHERE c.clever_id = ?", Long.class, ALGEBRA).contains(oliver));

		// A day later the student, now of no school, signs in again and is left as it is.
		jdbc.update("UPDATE student SET last_sync = NOW() - INTERVAL 2 DAY, first_name = 'Old' WHERE student_id = ?", oliver);
		signIn("e514bb8a5a4c80e3b4b7", "/api/student/get-by-token");
		// Two days later the name stays as it was changed locally, so a student with no school is
		// not synced again.
		assertThat(row("student", oliver)).containsEntry("first_name", "Old");
	}

	@Test
	void studentsUnknownHereOrToCleverAreRefusedOrArchived() {
		// An id unknown both here and to Clever is refused with a message asking to try later.
		assertThatThrownBy(() -> cleverDataService.syncStudentFromRedirectUrl(user(unique("unknown-"))))
				.hasMessageContaining("Your account cannot be set up right now. Please try again later.");
		String gone = unique("gone-");
		long student = student(0, newSchool(null, newDistrict(RIVERBEND, 0), null), gone);
		cleverDataService.syncStudentFromRedirectUrl(user(gone));
		// An id that is stored here but unknown to Clever leaves the student archived.
		assertThat(row("student", student)).containsEntry("archived", true);
	}

	@Test
	void anInstructorIsAddedToAStudentOfTheSameSchoolOnly() {
		// District 0 gives a school with no district, and the instructor and the student share it.
		long school = newSchool(null, 0, null);
		long instructor = newInstructor(newAccount("instructor"), school);
		long student = newStudent(newAccount("student"), 0, school, "Ana");

		String token = tokenOf(newAccount("school"));
		// A school account's token may add the instructor, and the answer returns the instructor
		// id.
		assertThat(post("/api/clever/add-instructor-for-student", token, new CleverInstructorAddRequest(instructor, student), JsonNode.class).getBody()
				.get("instructor_id").asLong()).isEqualTo(instructor);
		assertThat(row("student", student)).containsEntry("instructor_id", instructor);

		long stranger = newStudent(newAccount("student"), 0, newSchool(null, 0, null), "Bob");
		// Each row holds an instructor id, a student id and the message of a 404: a student of
		// another school, an unknown instructor and an unknown student.
		Object[][] refusals = {{instructor, stranger, "The instructor must belong to the student's school."},
				{-1L, student, "The instructor is not found. Please ask your school's administrator to sync the school's instructors."},
				{instructor, -1L, "The student is not found."}};
		for (Object[] refusal : refusals) {
			ResponseEntity<JsonNode> refused = post("/api/clever/add-instructor-for-student", token,
					new CleverInstructorAddRequest((Long) refusal[0], (Long) refusal[1]), JsonNode.class);
			assertThat(refused.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
			assertThat(refused.getBody().get("message").asText()).isEqualTo(refusal[2]);
		}
		// The refused request left the other school's student without an instructor.
		assertThat(row("student", stranger)).containsEntry("instructor_id", null);
	}

	@Test
	void aCleverIdHeldByAnyRecordIsInUse() {
		String district = unique("d-"), school = unique("s-"), instructor = unique("i-"), student = unique("st-"), parent = unique("p-"),
				group = unique("c-");
		// Each kind of record gets its own fresh Clever id, so that every table is checked.
		newDistrict(district, 0);
		newSchool(null, 0, school);
		instructor(null, 0, instructor);
		student(0, 0, student);
		jdbc.update("INSERT INTO parent (clever_id) VALUES (?)", parent);
		jdbc.update("INSERT INTO class (class_name, clever_id) VALUES ('Art', ?)", group);

		for (String held : new String[] {district, school, instructor, student, parent, group}) {
			// Each id held anywhere is refused with a ResponseStatusException.
			assertThatThrownBy(() -> cleverDataService.isCleverIdAlreadyInUse(held)).isInstanceOf(ResponseStatusException.class)
					.hasMessageContaining("This Clever ID is already in use. Please give another one.");
		}
		// A fresh id passes without throwing.
		cleverDataService.isCleverIdAlreadyInUse(unique("free-"));
	}

	@Test
	void syncAllOfAnAdministratorSyncsTheStudentsOfSchoolsLinkedToCleverAndLinksItsStaff() {
		release(MIA, LAKESIDE_HIGH, ALGEBRA, PAUL, RIVERBEND_MIDDLE, "paul.bennett@riverbend.example.org");
		long mia = student(0, newSchool(null, newDistrict(LAKESIDE, 0), LAKESIDE_HIGH), MIA);
		// Paul Bennett is staff, not a teacher, of Riverbend Middle: he is found by his e-mail too.
		long paul = instructor("paul.bennett@riverbend.example.org", newSchool(null, newDistrict(RIVERBEND, 0), RIVERBEND_MIDDLE), null);

		// The full sync needs an administrator's token and takes an empty body.
		ResponseEntity<JsonNode> done = post("/api/clever-sync/sync-all", tokenOf(newAccount("admin")), Map.of(), JsonNode.class);
		assertThat(done.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(done.getBody().get("message").asText()).startsWith("The Clever sync is done. Schools synced:");
		// The student of the school linked to Clever is filled from the roster.
		assertThat(row("student", mia)).containsEntry("first_name", "Mia").containsEntry("last_name", "Thompson")
				.containsEntry("ethnicity", "Native Americans/Alaska Natives").containsEntry("standard_id", 10L);
		// The staff member, who has no Clever id yet, is linked through the email that Clever
		// holds.
		assertThat(row("instructor", paul)).containsEntry("clever_id", PAUL).containsEntry("first_name", "Paul").containsEntry("last_name", "Bennett");
	}

	@Test
	void syncAllIsRefusedWithoutAnAdministratorsToken() {
		assertThat(post("/api/clever-sync/sync-all", null, Map.of(), String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
		// Calls with no token or with a school account's token are refused with 403.
		assertThat(post("/api/clever-sync/sync-all", tokenOf(newAccount("school")), Map.of(), String.class).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
	}

}
