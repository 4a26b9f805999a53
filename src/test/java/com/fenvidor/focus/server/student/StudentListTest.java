/*
 * Checks the student list, count and search endpoints against students that this test creates with
 * chosen ages, genders, ethnicities, standards and access-code states. An instructor and a school
 * are made by setUp, which each test calls first, and two helpers reduce any answer to a list of
 * student ids. The assertions fix which students count as active (an ACCEPTED code and not
 * archived) and how demographic filters combine. They also fix how the paged search sorts, pages
 * and filters by name, email and class, and which callers are refused.
 */
package com.fenvidor.focus.server.student;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.FocusTest;
import com.fenvidor.focus.server.account.entity.Account;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class StudentListTest extends FocusTest {

	/**
	 * The school, instructor and token below are filled by setUp, a plain method that each test
	 * calls before anything else.
	 */
	private long school;
	private long instructor;
	private String instructorToken;
	private final String tag = UUID.randomUUID().toString().substring(0, 8);

	/**
	 * A student of this test's instructor, with a unique first name, an account, and an access code in the state.
	 */
	private long student(String name, String status, String gender, String ethnicity, int age, long standard) {
		// The birth date is age years and one day back, so an age counted today is exactly age. A
		// null status leaves the student with no access code at all.
		long id = newStudent(newAccount("student"), instructor, school, name + tag);
		jdbc.update("UPDATE student SET gender = ?, ethnicity = ?, date_of_birth = ?, standard_id = ? WHERE student_id = ?", gender, ethnicity,
				LocalDate.now().minusYears(age).minusDays(1), standard, id);
		if (status != null) {
			newAccessCode(id, status);
		}
		return id;
	}

	private void setUp() {
		school = newSchool(null);
		Account account = newAccount("instructor");
		instructor = newInstructor(account, school);
		instructorToken = tokenOf(account);
	}

	/**
	 * Accepts both a plain array of ids and an array of student objects, reading student_id from
	 * the objects.
	 */
	private static List<Long> ids(JsonNode list) {
		List<Long> ids = new ArrayList<>();
		list.forEach(n -> ids.add(n.isNumber() ? n.asLong() : n.get("student_id").asLong()));
		return ids;
	}

	private List<Long> post(String path, Object body) {
		// Posts under /api/student/ with the instructor's token and keeps only the ids of the
		// answer, in the order given.
		return ids(post("/api/student/" + path, instructorToken, body, JsonNode.class).getBody());
	}

	@Test
	void listsAndSearchesGiveTheInstructorsAndSchoolsStudents() {
		setUp();
		long ana = student("Ana", "ACCEPTED", "female", "Asian", 10, 5);
		long bob = student("Bob", "REJECTED", "male", "Other", 12, 9);
		long cid = student("Cid", "PENDING", "male", "Other", 12, 9);
		// This parent is linked to Bob so his rows below can be checked for parent fields.
		long parent = insert("INSERT INTO parent (first_name, registration_code) VALUES ('Pat', 'PA1')");
		jdbc.update("UPDATE student SET parent_id = ? WHERE student_id = ?", parent, bob);
		Map<String, Object> byInstructor = Map.of("instructor_id", instructor);

		// Counts every student in the shared database, not only this test's, which is what both
		// count endpoints are expected to return.
		long total = jdbc.queryForObject("SELECT COUNT(*) FROM student", Long.class);
		assertThat(call(HttpMethod.GET, "/api/student/get/count", instructorToken, null, Long.class).getBody()).isEqualTo(total);
		assertThat(call(HttpMethod.GET, "/api/student/get-count", tokenOf(newAccount("admin")), null, JsonNode.class).getBody().get("count").asLong())
				.isEqualTo(total);
		// Filtering by the tagged name finds Bob alone among all students.
		JsonNode page = call(HttpMethod.GET, "/api/student/get/students?name=Bob" + tag, instructorToken, null, JsonNode.class).getBody();
		assertThat(ids(page.get("content"))).containsExactly(bob);
		// the last page only: the first ones hold other tests' students
		JsonNode all = call(HttpMethod.GET, "/api/student/get/students?pageSize=1&pageNo=" + (total - 1), instructorToken, null, JsonNode.class).getBody();
		assertThat(ids(all.get("content"))).containsExactly(cid);
		// The page total is the whole table, since this listing is not limited to the instructor.
		assertThat(all.get("totalElements").asLong()).isEqualTo(total);

		assertThat(post("get-students-by-ids", Map.of("ids", List.of(ana, bob)))).containsExactly(ana, bob);
		assertThat(post("get-by-instructor-id", byInstructor)).containsExactly(ana, bob, cid);
		assertThat(post("get-students-by-instructor-id", byInstructor)).containsExactly(ana, bob, cid);
		// Cid, whose code is PENDING, is missing from the expected list, and the second entry
		// carries Bob's parent with its registration code.
		JsonNode withParents = post("/api/student/get/students/by/instructor", instructorToken, byInstructor, JsonNode.class).getBody();
		assertThat(withParents).hasSize(2);
		assertThat(withParents.findValues("student").stream().map(s -> s.get("student_id").asLong())).containsExactly(ana, bob);
		assertThat(withParents.get(1).at("/parent/registration_code").asText()).isEqualTo("PA1");

		// active students only: an ACCEPTED code
		assertThat(post("get-student-ids-by-instructor-id", byInstructor)).containsExactly(ana);
		assertThat(post("get-student-ids-by-school-id", Map.of("school_id", school))).containsExactly(ana);
		// and the students of an instructor's classes
		long other = newInstructor(newAccount("instructor"), school);
		newClass("c" + tag, other, school, ana, bob);
		// The other instructor has no students of their own but has a class holding Ana and Bob.
		// Only Ana comes back, since Bob's code is REJECTED.
		assertThat(post("get-student-ids-by-instructor-id", Map.of("instructor_id", other))).containsExactly(ana);
		assertThat(post("get-student-ids-by-student-demographics", Map.of("school_id", school))).containsExactly(ana);
		// The name filter matches a part of the first name.
		assertThat(post("get-students-by-instructor-id-and-student-name", Map.of("instructor_id", instructor, "student_name", "ob" + tag))).containsExactly(bob);
		JsonNode standards = post("/api/student/get-student-id-and-standard-id-by-student-ids", instructorToken, Map.of("student_ids", List.of(ana, bob)), JsonNode.class).getBody();
		// The standard ids come back in the order of the requested students.
		assertThat(standards.findValues("standard_id").stream().map(JsonNode::asLong)).containsExactly(5L, 9L);

		// Sorted by first name descending, the expected rows are Bob then Ana; PENDING Cid is left
		// out here too.
		Map<String, Object> search = new HashMap<>(Map.of("sortBy", "first_name", "orderBy", "desc", "pageNo", 0, "pageSize", 10));
		JsonNode found = post("/api/student/search/students/by/instructor/and/demographic", instructorToken, search, JsonNode.class).getBody();
		assertThat(ids(found.get("content"))).containsExactly(bob, ana);
		JsonNode bobRow = found.get("content").get(0);
		assertThat(bobRow.get("status").asText()).isEqualTo("REJECTED");
		assertThat(bobRow.at("/parent/first_name").asText()).isEqualTo("Pat");
		assertThat(bobRow.at("/parent/registration_code").asText()).isEqualTo("PA1");
		// Jackson's JsonNode.get returns null only for a missing field, so Ana's row has no
		// avatar_url key at all.
		assertThat(found.get("content").get(1).get("avatar_url")).isNull();
	}

	@Test
	void demographicFiltersNarrowTheSchoolsActiveStudents() {
		setUp();
		long ana = student("Ana", "ACCEPTED", "female", "Asian", 10, 5);
		long bob = student("Bob", "ACCEPTED", "male", "Other", 12, 9);
		long cid = student("Cid", "ACCEPTED", "male", "Asian", 14, 12);
		// Dee has only a PENDING code and Eve is archived, so neither appears in any result below;
		// Fay belongs to another school and to instructor id 0.
		student("Dee", "PENDING", "female", "Asian", 10, 5);
		jdbc.update("UPDATE student SET archived = TRUE WHERE student_id = ?", student("Eve", "ACCEPTED", "female", "Asian", 10, 5));
		long otherSchool = newSchool(null);
		long elsewhere = newStudent(newAccount("student"), 0, otherSchool, "Fay" + tag);
		newAccessCode(elsewhere, "ACCEPTED");
		long classOfBobAndCid = newClass("c" + tag, instructor, school, bob, cid);
		long emptyClass = newClass("e" + tag, instructor, school);

		// Each row holds a filter key, its value and the expected ids. The name is given in lower
		// case and still finds Ana, an age list keeps students of exactly those ages, and the
		// empty class gives an empty list.
		Object[][] cases = { { "name", "ana" + tag, List.of(ana) }, { "genders", List.of("male"), List.of(bob, cid) },
				{ "ages", List.of(10, 14), List.of(ana, cid) }, { "ethnicity", List.of("Asian"), List.of(ana, cid) },
				{ "gradeIds", List.of(2, 3), List.of(ana, bob) }, { "classIds", List.of(classOfBobAndCid), List.of(bob, cid) },
				{ "classIds", List.of(emptyClass), List.of() } };
		for (Object[] c : cases) {
			// Each request pairs the school id with a single filter.
			Map<String, Object> request = Map.of("school_id", school, (String) c[0], c[1]);
			assertThat(post("get-student-ids-by-student-demographics", request)).as(c[0] + "=" + c[1]).containsExactlyInAnyOrderElementsOf((List<Long>) c[2]);
		}
		// Filters given together must all hold: male and Asian leaves only Cid.
		Map<String, Object> combined = Map.of("school_id", school, "genders", List.of("male"), "ethnicity", List.of("Asian"));
		assertThat(post("get-student-ids-by-student-demographics", combined)).containsExactly(cid);
		// school 0: every school
		assertThat(post("get-student-ids-by-student-demographics", Map.of("school_id", 0, "name", tag))).containsExactlyInAnyOrder(ana, bob, cid, elsewhere);
	}

	@Test
	void searchFiltersByNameEmailAndClassAndPages() {
		setUp();
		long ana = student("Ana", "ACCEPTED", "female", "Asian", 10, 5);
		long bob = student("Bob", "ACCEPTED", "male", "Other", 12, 9);
		long cid = student("Cid", "REJECTED", "male", "Other", 12, 9);
		newClass("Art" + tag, instructor, school, ana, cid);
		newClass("Artistry" + tag, instructor, school, cid);
		// The email filter is matched against the username of the student's account.
		String bobEmail = jdbc.queryForObject("SELECT a.username FROM account a JOIN student s ON s.account_id = a.account_id WHERE s.student_id = ?", String.class, bob);
		// another instructor's student of the same name is never found
		long other = newInstructor(newAccount("instructor"), school);
		newAccessCode(newStudent(newAccount("student"), other, school, "Ana" + tag), "ACCEPTED");

		// REJECTED Cid is found by this search. A class name that no class has gives no rows and a
		// total of zero.
		Object[][] cases = { { "first_name", "na" + tag, List.of(ana) }, { "email", bobEmail, List.of(bob) },
				{ "class_name", "Art" + tag, List.of(ana, cid) }, { "class_name", "None" + tag, List.of() } };
		for (Object[] c : cases) {
			Map<String, Object> search = new HashMap<>(Map.of("sortBy", "student_id", "orderBy", "asc", "pageNo", 0, "pageSize", 10));
			search.put((String) c[0], c[1]);
			JsonNode page = post("/api/student/search/students/by/instructor/and/demographic", instructorToken, search, JsonNode.class).getBody();
			assertThat(ids(page.get("content"))).as(c[0] + "=" + c[1]).containsExactlyElementsOf((List<Long>) c[2]);
			assertThat(page.get("totalElements").asLong()).isEqualTo(((List<?>) c[2]).size());
		}
		// With two rows per page sorted by id, page 1 holds only the third of this instructor's
		// students.
		JsonNode second = post("/api/student/search/students/by/instructor/and/demographic", instructorToken,
				Map.of("sortBy", "student_id", "orderBy", "asc", "pageNo", 1, "pageSize", 2), JsonNode.class).getBody();
		assertThat(ids(second.get("content"))).containsExactly(cid);

		// A sortBy that is not a plain column name is refused with 400.
		Map<String, Object> injected = Map.of("sortBy", "student_id; DROP TABLE x", "orderBy", "asc", "pageNo", 0, "pageSize", 10);
		ResponseEntity<JsonNode> refused = post("/api/student/search/students/by/instructor/and/demographic", instructorToken, injected, JsonNode.class);
		assertThat(refused.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
		// The same request from a student account is refused with 403 and the not-an-instructor
		// message, and the admin count endpoint refuses the instructor in the same way.
		ResponseEntity<JsonNode> student = post("/api/student/search/students/by/instructor/and/demographic", tokenOf(newAccount("student")), injected, JsonNode.class);
		assertThat(student.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
		assertThat(student.getBody().get("message").asText()).isEqualTo("This account is not an instructor's.");
		ResponseEntity<JsonNode> notAdmin = call(HttpMethod.GET, "/api/student/get-count", instructorToken, null, JsonNode.class);
		assertThat(notAdmin.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
		assertThat(notAdmin.getBody().get("message").asText()).isEqualTo("Only an administrator may do this.");
	}

}
