package com.fenvidor.focus.server.school;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.clever.model.CleverDistrictGraph;
import com.fenvidor.focus.server.clever.model.CleverSchool;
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
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.server.ResponseStatusException;

/**
 * CleverDataService in the running program, against the Clever stand-in; the parents' welcome mail
 * arrives at GreenMail.
 */
class CleverDataTest extends SchoolFixtures {

	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(
			new ServerSetup(Integer.parseInt(System.getenv().getOrDefault("MAIL_PORT", "18025")), null, "smtp"));

	@Autowired
	private CleverDataService cleverDataService;

	private static CleverUser user(String id) {
		CleverUser user = new CleverUser();
		user.setId(id);
		return user;
	}

	private Map<String, Object> cleverRow(String table, String cleverId) {
		return jdbc.queryForMap("SELECT * FROM " + table + " WHERE clever_id = ?", cleverId);
	}

	@Test
	void districtsSchoolsInstructorsAndStudentsAreReadWithTheDistrictsToken() {
		assertThat(cleverDataService.getDistrictByCleverId(LAKESIDE).getName()).isEqualTo("Lakeside County Schools");
		assertThatThrownBy(() -> cleverDataService.getDistrictByCleverId(HILLCREST))
				.hasMessageContaining("Clever has no district with the Clever ID " + HILLCREST);

		long district = newDistrict(RIVERBEND, 0);
		long school = newSchool(null, district, null);
		long instructor = newInstructor(newAccount("instructor"), school);
		assertThat(cleverDataService.getSchoolByDistrictIdAndSchoolCleverId(district, RIVERBEND_MIDDLE).getName()).isEqualTo("Riverbend Middle School");
		assertThat(cleverDataService.getSchoolByDistrictIdAndSchoolCleverId(district, LAKESIDE_HIGH)).isNull();
		assertThat(cleverDataService.getInstructorBySchoolIdAndInstructorCleverId(school, MARIA).getEmail()).isEqualTo("maria.ortiz@riverbend.example.org");
		assertThat(cleverDataService.getInstructorBySchoolIdAndInstructorCleverId(school, LIAM)).isNull();
		assertThat(cleverDataService.getStudentByInstructorIdAndStudentCleverId(instructor, SOFIA).getName().getLast()).isEqualTo("Ramirez");

		assertThatThrownBy(() -> cleverDataService.getSchoolByDistrictIdAndSchoolCleverId(newDistrict(null, 0), RIVERBEND_MIDDLE))
				.hasMessageContaining("The district is not linked to Clever.");
		assertThatThrownBy(() -> cleverDataService.getSchoolByDistrictIdAndSchoolCleverId(newDistrict(HILLCREST, 0), RIVERBEND_MIDDLE))
				.hasMessageContaining("Clever does not give access to this district.");
		assertThatThrownBy(() -> cleverDataService.getStudentByInstructorIdAndStudentCleverId(-1, SOFIA))
				.hasMessageContaining("The instructor is not found.");
	}

	@Test
	void theDistrictGraphHoldsEveryRecordOfTheDistrict() {
		CleverDistrictGraph graph = cleverDataService.getDistrictGraphById(LAKESIDE);
		assertThat(graph.getCleverDistrict().getId()).isEqualTo(LAKESIDE);
		assertThat(graph.getCleverSchools()).extracting(CleverSchool::getId).containsExactly(LAKESIDE_HIGH, CEDAR_GROVE);
		assertThat(graph.getCleverInstructors()).hasSize(2);
		assertThat(graph.getCleverStudents()).hasSize(3);
		assertThat(graph.getCleverSections()).hasSize(2);
		assertThat(graph.getCleverParents()).hasSize(2);
		assertThatThrownBy(() -> cleverDataService.getDistrictGraphById(HILLCREST)).isInstanceOf(ResponseStatusException.class)
				.hasMessageContaining("Clever does not give access to this district.");
	}

	@Test
	void aTeacherIsLinkedByEmailAtMostOnceADay() {
		release(DAVID, "david.chen@riverbend.example.org");
		long school = newSchool(null, newDistrict(RIVERBEND, 0), null);
		long david = instructor("david.chen@riverbend.example.org", school, null);
		long other = instructor(null, school, null);

		cleverDataService.SyncInstructorByCleverId(school, DAVID);
		assertThat(row("instructor", david)).containsEntry("clever_id", DAVID).containsEntry("first_name", "David").containsEntry("last_name", "Chen");
		assertThat(row("instructor", other)).containsEntry("clever_id", null).containsEntry("first_name", "Old");

		jdbc.update("UPDATE instructor SET first_name = 'Old' WHERE instructor_id = ?", david);
		cleverDataService.SyncInstructorByCleverId(school, DAVID);
		assertThat(row("instructor", david)).containsEntry("first_name", "Old");
	}

	@Test
	void aSignInCodeGivesTheCleverUserWithItsToken() throws Exception {
		CleverUser maria = cleverDataService.GetUserInfoFromCleverCode(CleverCodeRequest.builder().code("39c1b0f529d8e5e6e7e7").build());
		assertThat(maria.getId()).isEqualTo(MARIA);
		assertThat(maria.getEmail()).isEqualTo("maria.ortiz@riverbend.example.org");
		assertThat(maria.getRoles().getTeacher().getSchool()).isEqualTo(RIVERBEND_ELEMENTARY);
		assertThat(maria.getToken()).isNotBlank();

		for (CleverCodeRequest refused : new CleverCodeRequest[] {CleverCodeRequest.builder().code("no-such-code").build(),
				new CleverCodeRequest("39c1b0f529d8e5e6e7e7", "http://elsewhere.example.org/")}) {
			assertThatThrownBy(() -> cleverDataService.GetUserInfoFromCleverCode(refused))
					.hasMessageContaining("Clever refused the sign-in. Please send the right code and redirect address.");
		}
	}

	@Test
	void anInstructorFromTheRedirectMovesToItsCleverSchoolAndGetsItsSections() {
		release(MARIA, RIVERBEND_ELEMENTARY, KINDERGARTEN_HOMEROOM);
		long district = newDistrict(RIVERBEND, 0);
		long elementary = newSchool(null, district, RIVERBEND_ELEMENTARY);
		long maria = instructor(null, newSchool(null, district, null), MARIA);

		assertThat(cleverDataService.syncInstructorFromRedirectUrl(user(MARIA)).getInstructor_id()).isEqualTo(maria);
		assertThat(row("instructor", maria)).containsEntry("first_name", "Maria").containsEntry("school_id", elementary)
				.containsEntry("archived", false);
		await().atMost(Duration.ofSeconds(10)).until(() -> jdbc.queryForObject("SELECT COUNT(*) FROM class WHERE clever_id = ?", Long.class,
				KINDERGARTEN_HOMEROOM) == 1);
		assertThat(cleverRow("class", KINDERGARTEN_HOMEROOM)).containsEntry("instructor_id", maria).containsEntry("school_id", elementary)
				.containsEntry("class_name", "Kindergarten Homeroom");

		// A staff member without a teacher role goes to the first of its schools.
		release(PAUL, RIVERBEND_MIDDLE);
		long middle = newSchool(null, district, RIVERBEND_MIDDLE);
		long paul = instructor(null, elementary, PAUL);
		cleverDataService.syncInstructorFromRedirectUrl(user(PAUL));
		assertThat(row("instructor", paul)).containsEntry("last_name", "Bennett").containsEntry("school_id", middle);

		assertThatThrownBy(() -> cleverDataService.syncInstructorFromRedirectUrl(user(unique("unknown-"))))
				.hasMessageContaining("Your account cannot be set up right now. Please try again later.");
		// An instructor Clever no longer knows is archived.
		String gone = unique("gone-");
		long archived = instructor(null, elementary, gone);
		cleverDataService.syncInstructorFromRedirectUrl(user(gone));
		assertThat(row("instructor", archived)).containsEntry("archived", true);
	}

	private String passwordIn(MimeMessage mail) throws Exception {
		Matcher matcher = Pattern.compile("Password: <b>([^<]+)</b>").matcher((String) mail.getContent());
		assertThat(matcher.find()).isTrue();
		return matcher.group(1);
	}

	@Test
	void aStudentFromTheRedirectTakesCleverDataAndItsNewParentIsWelcomedOnce() throws Exception {
		String laura = "laura.carter@mail.example.com";
		release(LIAM, RIVERBEND_ELEMENTARY, KINDERGARTEN_HOMEROOM, "028b010b30d2281f2efc4939", laura);
		long elementary = newSchool(null, newDistrict(RIVERBEND, 0), RIVERBEND_ELEMENTARY);
		long liam = student(0, elementary, LIAM);

		assertThat(cleverDataService.syncStudentFromRedirectUrl(user(LIAM)).getStudent_id()).isEqualTo(liam);
		Map<String, Object> student = row("student", liam);
		assertThat(student).containsEntry("first_name", "Liam").containsEntry("last_name", "Carter").containsEntry("gender", "Male")
				.containsEntry("ethnicity", "White European").containsEntry("date_of_birth", Date.valueOf("2019-03-14"))
				.containsEntry("standard_id", 1L).containsEntry("archived", false);
		assertThat(jdbc.queryForObject("SELECT status FROM access_code WHERE student_id = ?", String.class, liam)).isEqualTo("ACCEPTED");
		Map<String, Object> parent = row("parent", (Long) student.get("parent_id"));
		assertThat(parent).containsEntry("first_name", "Laura").containsEntry("last_name", "Carter").containsEntry("phone", "5552013344")
				.containsEntry("country_code", "+1").containsEntry("phone_type", "Cell").containsEntry("school_id", elementary);
		assertThat(jdbc.queryForObject("SELECT clever_id FROM district WHERE district_id = ?", String.class, parent.get("district_id")))
				.isEqualTo(RIVERBEND);
		await().atMost(Duration.ofSeconds(10)).until(() -> greenMail.getReceivedMessagesForDomain(laura).length == 1);
		MimeMessage welcome = greenMail.getReceivedMessagesForDomain(laura)[0];
		assertThat(welcome.getSubject()).isEqualTo("Welcome to Clymb");
		assertThat(login(laura, passwordIn(welcome)).getStatusCode()).isEqualTo(HttpStatus.OK);
		await().atMost(Duration.ofSeconds(10)).until(() -> jdbc.queryForList("SELECT sc.student_id FROM student_class sc JOIN class c "
				+ "ON c.class_id = sc.class_id WHERE c.clever_id = ?", Long.class, KINDERGARTEN_HOMEROOM).contains(liam));

		// A day later the sync updates the same rows: no second parent, code or mail.
		jdbc.update("UPDATE student SET last_sync = NOW() - INTERVAL 2 DAY, first_name = 'Old' WHERE student_id = ?", liam);
		cleverDataService.syncStudentFromRedirectUrl(user(LIAM));
		assertThat(row("student", liam)).containsEntry("first_name", "Liam").containsEntry("parent_id", parent.get("parent_id"));
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM parent WHERE clever_id = '028b010b30d2281f2efc4939'", Long.class)).isEqualTo(1);
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM access_code WHERE student_id = ?", Long.class, liam)).isEqualTo(1);
		Thread.sleep(1000);
		assertThat(greenMail.getReceivedMessagesForDomain(laura)).hasSize(1);
	}

	@Test
	void aStudentFollowsItsCleverSchoolAndItsParentKeepsAForeignCountryCode() {
		release(LUCAS, CEDAR_GROVE, "300fad33420718d0fd45fbb2", "daniel.rivera@mail.example.com");
		long district = newDistrict(LAKESIDE, 0);
		long cedarGrove = newSchool(null, district, CEDAR_GROVE);
		long old = newSchool(null, district, null);
		long lucas = student(newInstructor(newAccount("instructor"), old), old, LUCAS);

		cleverDataService.syncStudentFromRedirectUrl(user(LUCAS));
		Map<String, Object> student = row("student", lucas);
		assertThat(student).containsEntry("school_id", cedarGrove).containsEntry("instructor_id", null)
				.containsEntry("ethnicity", "Hispanic, Latino, or Spanish origin").containsEntry("standard_id", 4L);
		assertThat(row("parent", (Long) student.get("parent_id"))).containsEntry("first_name", "Daniel").containsEntry("last_name", "Rivera")
				.containsEntry("country_code", "+52").containsEntry("phone", "5512345678");
	}

	@Test
	void studentsUnknownHereOrToCleverAreRefusedOrArchived() {
		assertThatThrownBy(() -> cleverDataService.syncStudentFromRedirectUrl(user(unique("unknown-"))))
				.hasMessageContaining("Your account cannot be set up right now. Please try again later.");
		String gone = unique("gone-");
		long student = student(0, newSchool(null, newDistrict(RIVERBEND, 0), null), gone);
		cleverDataService.syncStudentFromRedirectUrl(user(gone));
		assertThat(row("student", student)).containsEntry("archived", true);
	}

	@Test
	void anInstructorIsAddedToAStudentOfTheSameSchoolOnly() {
		long school = newSchool(null, 0, null);
		long instructor = newInstructor(newAccount("instructor"), school);
		long student = newStudent(newAccount("student"), 0, school, "Ana");

		cleverDataService.addInstructorForStudent(new CleverInstructorAddRequest(instructor, student));
		assertThat(row("student", student)).containsEntry("instructor_id", instructor);

		long stranger = newStudent(newAccount("student"), 0, newSchool(null, 0, null), "Bob");
		assertThatThrownBy(() -> cleverDataService.addInstructorForStudent(new CleverInstructorAddRequest(instructor, stranger)))
				.hasMessageContaining("The instructor must belong to the student's school.");
		assertThatThrownBy(() -> cleverDataService.addInstructorForStudent(new CleverInstructorAddRequest(-1, student)))
				.hasMessageContaining("Please ask your school's administrator to sync the school's instructors.");
		assertThatThrownBy(() -> cleverDataService.addInstructorForStudent(new CleverInstructorAddRequest(instructor, -1)))
				.hasMessageContaining("The student is not found.");
		assertThat(row("student", stranger)).containsEntry("instructor_id", null);
	}

	@Test
	void aCleverIdHeldByAnyRecordIsInUse() {
		String district = unique("d-"), school = unique("s-"), instructor = unique("i-"), student = unique("st-"), parent = unique("p-"),
				group = unique("c-");
		newDistrict(district, 0);
		newSchool(null, 0, school);
		instructor(null, 0, instructor);
		student(0, 0, student);
		jdbc.update("INSERT INTO parent (clever_id) VALUES (?)", parent);
		jdbc.update("INSERT INTO class (class_name, clever_id) VALUES ('Art', ?)", group);

		for (String held : new String[] {district, school, instructor, student, parent, group}) {
			assertThatThrownBy(() -> cleverDataService.isCleverIdAlreadyInUse(held)).isInstanceOf(ResponseStatusException.class)
					.hasMessageContaining("This Clever ID is already in use. Please give another one.");
		}
		cleverDataService.isCleverIdAlreadyInUse(unique("free-"));
	}

	@Test
	void syncAllNeedsNoTokenAndSyncsTheStudentsOfSchoolsLinkedToClever() {
		release(MIA, LAKESIDE_HIGH, "32e3d72ea79888fe017486c3");
		long mia = student(0, newSchool(null, newDistrict(LAKESIDE, 0), LAKESIDE_HIGH), MIA);

		ResponseEntity<JsonNode> done = post("/api/clever-sync/sync-all", null, Map.of(), JsonNode.class);
		assertThat(done.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(done.getBody().get("message").asText()).startsWith("The Clever sync is done. Schools synced:");
		assertThat(row("student", mia)).containsEntry("first_name", "Mia").containsEntry("last_name", "Thompson")
				.containsEntry("ethnicity", "Native Americans/Alaska Natives").containsEntry("standard_id", 10L);
	}

}
