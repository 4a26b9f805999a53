/*
 * Exercises the class and student-management endpoints end to end as an instructor. In the first
 * test classes are created, renamed, filled, listed and deleted, and students are regraded and
 * deleted; each outcome is read back from the JSON answer and from the tables by SQL. The second
 * test checks ownership: an instructor may act only on their own or shared classes and students,
 * and refused calls change nothing. It also shows that a school's owner account may delete the
 * school's students and that a class handed to another instructor stays usable by both. Class
 * names carry a random tag per test instance so they do not clash with other data in the shared
 * database.
 */
package com.fenvidor.focus.server.student;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.FocusTest;
import com.fenvidor.focus.server.account.entity.Account;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class StudentClassTest extends FocusTest {

	/**
	 * Random eight-character suffix for names. A duplicate class name is refused with 409, so the
	 * same plain name made twice in the shared database would break the create calls.
	 */
	private final String tag = UUID.randomUUID().toString().substring(0, 8);

	private JsonNode get(String path, String token) {
		return call(HttpMethod.GET, path, token, null, JsonNode.class).getBody();
	}

	/**
	 * Collects every field with this name anywhere in the JSON tree and sorts the values
	 * ascending, so the expected lists below are written in ascending id order.
	 */
	private List<Long> ids(JsonNode list, String field) {
		return list.findValues(field).stream().map(JsonNode::asLong).sorted().toList();
	}

	private List<Long> classesOf(long student) {
		return jdbc.queryForList("SELECT class_id FROM student_class WHERE student_id = ? ORDER BY class_id", Long.class, student);
	}

	@Test
	void classesAreMadeFilledListedRenamedAndDeleted() {
		long school = newSchool(null);
		Account account = newAccount("instructor");
		long instructor = newInstructor(account, school);
		String token = tokenOf(account);
		long ana = newStudent(newAccount("student"), instructor, school, "Ana");
		long bob = newStudent(newAccount("student"), instructor, school, "Bob");

		// Creating a class returns its row. The request carries no school, yet the stored school
		// id is the instructor's school.
		JsonNode art = post("/api/student/create/class", token, Map.of("class_name", "Art" + tag, "instructor_id", instructor), JsonNode.class).getBody();
		long artId = art.get("class_id").asLong();
		assertThat(art.get("instructor_id").asLong()).isEqualTo(instructor);
		assertThat(jdbc.queryForObject("SELECT school_id FROM class WHERE class_id = ?", Long.class, artId)).isEqualTo(school);
		// Creating the same name again is refused with 409 and a readable message.
		ResponseEntity<JsonNode> twice = post("/api/student/create/class", token, Map.of("class_name", "Art" + tag, "instructor_id", instructor), JsonNode.class);
		assertThat(twice.getStatusCode()).isEqualTo(HttpStatus.CONFLICT);
		assertThat(twice.getBody().get("message").asText()).isEqualTo("A group with this name already exists.");
		long music = post("/api/student/create/class", token, Map.of("class_name", "Music" + tag, "instructor_id", instructor), JsonNode.class).getBody()
				.get("class_id").asLong();
		long drama = newClass("Drama" + tag, instructor, school);

		Map<String, Object> rename = Map.of("class_id", artId, "class_name", "Arts" + tag, "instructor_id", instructor);
		assertThat(post("/api/student/update/class", token, rename, JsonNode.class).getBody().get("class_name").asText()).isEqualTo("Arts" + tag);
		assertThat(get("/api/student/get/class?class_id=" + artId, token).get("class_name").asText()).isEqualTo("Arts" + tag);
		// Renaming to the name of another existing class is refused in the same way as creating a
		// duplicate.
		ResponseEntity<JsonNode> taken = post("/api/student/update/class", token, Map.of("class_id", artId, "class_name", "Music" + tag, "instructor_id", instructor),
				JsonNode.class);
		assertThat(taken.getStatusCode()).isEqualTo(HttpStatus.CONFLICT);
		assertThat(taken.getBody().get("message").asText()).isEqualTo("A group with this name already exists.");

		// The GET adds Ana to Drama and returns her. Then assign-to-group puts both students into
		// Art and assign-to-groups puts Bob into Music, so Ana ends in Art and Drama and Bob in
		// Art and Music.
		assertThat(get("/api/student/add/student/to/class?student_id=" + ana + "&class_id=" + drama, token).get("student_id").asLong()).isEqualTo(ana);
		JsonNode assigned = post("/api/student/assign-to-group", token, Map.of("class_id", artId, "student_ids", List.of(ana, bob)), JsonNode.class).getBody();
		assertThat(assigned.get("message").asText()).isEqualTo("The students have been added to the group.");
		post("/api/student/assign-to-groups", token, Map.of("class_ids", List.of(music), "student_ids", List.of(bob)), JsonNode.class);
		assertThat(classesOf(ana)).containsExactly(artId, drama);
		assertThat(classesOf(bob)).containsExactly(artId, music);

		assertThat(ids(post("/api/student/get/students/by/class", token, Map.of("class_id", artId), JsonNode.class).getBody(), "student_id"))
				.containsExactly(ana, bob);
		assertThat(ids(post("/api/student/get/classes/by/instructor", token, Map.of("instructor_id", instructor), JsonNode.class).getBody(), "class_id"))
				.containsExactly(artId, music, drama);
		// The query is given the other instructor's id, yet the expected list holds all three of
		// Ana's classes, both the first instructor's and the other's.
		long otherInstructor = newInstructor(newAccount("instructor"), school);
		long elsewhere = newClass("Else" + tag, otherInstructor, school, ana);
		assertThat(ids(post("/api/student/get/classes/by/instructor/and/student", token, Map.of("instructor_id", otherInstructor, "student_id", ana),
				JsonNode.class).getBody(), "class_id")).containsExactly(artId, drama, elsewhere);

		// Changing the grade writes standard_id 6 to both students' rows.
		JsonNode graded = post("/api/student/change-grade", token, Map.of("standard_id", 6, "student_ids", List.of(ana, bob)), JsonNode.class).getBody();
		assertThat(graded.get("message").asText()).isEqualTo("The grade of the students has been changed.");
		assertThat(jdbc.queryForList("SELECT standard_id FROM student WHERE student_id IN (?, ?)", Long.class, ana, bob)).containsExactly(6L, 6L);

		// Deleting returns the deleted class. A second delete or a get of the same id then gives
		// 404, and listing its students gives an empty array.
		assertThat(get("/api/student/delete/class?class_id=" + drama, token).get("class_id").asLong()).isEqualTo(drama);
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM class WHERE class_id = ?", Long.class, drama)).isZero();
		assertThat(call(HttpMethod.GET, "/api/student/delete/class?class_id=" + drama, token, null, String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		assertThat(call(HttpMethod.GET, "/api/student/get/class?class_id=" + drama, token, null, String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		assertThat(post("/api/student/get/students/by/class", token, Map.of("class_id", drama), JsonNode.class).getBody()).isEmpty();

		// Ana gets an access code first, so the bulk delete can be seen removing codes and class
		// memberships along with the students.
		newAccessCode(ana, "ACCEPTED");
		JsonNode deleted = post("/api/student/delete-by-ids", token, Map.of("studentIds", List.of(ana, bob)), JsonNode.class).getBody();
		assertThat(deleted.get("message").asText()).isEqualTo("The students have been deleted.");
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM student WHERE student_id IN (?, ?)", Long.class, ana, bob)).isZero();
		assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM access_code WHERE student_id = ?", Long.class, ana)).isZero();
		assertThat(classesOf(ana)).isEmpty();
	}

	@Test
	void instructorsWorkOnlyOnTheirOwnOrSharedClassesAndStudents() {
		long school = newSchool(null);
		Account account = newAccount("instructor");
		long instructor = newInstructor(account, school);
		String token = tokenOf(account);
		Account otherAccount = newAccount("instructor");
		long other = newInstructor(otherAccount, school);
		long mine = newStudent(newAccount("student"), instructor, school, "Ana");
		long theirs = newStudent(newAccount("student"), other, school, "Bob");
		long myClass = post("/api/student/create/class", token, Map.of("class_name", "Mine" + tag, "instructor_id", instructor), JsonNode.class).getBody()
				.get("class_id").asLong();
		long theirClass = newClass("Theirs" + tag, other, school);

		// Each row holds an endpoint, a request body, the expected HTTP status and the message. An
		// empty student list and an unknown class or grade id are answered with 404. A list that
		// mixes own and foreign students is refused as a whole.
		Object[][] cases = {
				{ "assign-to-group", Map.of("class_id", theirClass, "student_ids", List.of(mine)), 403, "This group is not one of yours." },
				{ "assign-to-group", Map.of("class_id", myClass, "student_ids", List.of(mine, theirs)), 403, "This student is not one of yours." },
				{ "assign-to-group", Map.of("class_id", -1, "student_ids", List.of(mine)), 404, "No such group." },
				{ "assign-to-groups", Map.of("class_ids", List.of(myClass), "student_ids", List.of()), 404, "Please choose at least one student." },
				{ "change-grade", Map.of("standard_id", 3, "student_ids", List.of(theirs)), 403, "This student is not one of yours." },
				{ "change-grade", Map.of("standard_id", -1, "student_ids", List.of(mine)), 404, "No such grade." },
				{ "delete-by-ids", Map.of("studentIds", List.of()), 404, "Please choose at least one student." },
				{ "delete-by-ids", Map.of("studentIds", List.of(mine, theirs)), 403, "This student is not one of yours." } };
		for (Object[] c : cases) {
			ResponseEntity<JsonNode> answer = post("/api/student/" + c[0], token, c[1], JsonNode.class);
			assertThat(answer.getStatusCode().value()).as(c[0] + " " + c[1]).isEqualTo(c[2]);
			assertThat(answer.getBody().get("message").asText()).isEqualTo(c[3]);
		}
		// None of the refused calls changed anything: Ana joined no class and Bob's standard_id is
		// still null.
		assertThat(classesOf(mine)).isEmpty();
		assertThat(jdbc.queryForObject("SELECT standard_id FROM student WHERE student_id = ?", Long.class, theirs)).isNull();

		// A student account gets the not-an-instructor message from assign-to-group, while
		// delete-by-ids answers it with 401. That answer is read as a String because only its
		// status is checked.
		String studentToken = tokenOf(newAccount("student"));
		assertThat(post("/api/student/assign-to-group", studentToken, Map.of("class_id", myClass, "student_ids", List.of(mine)), JsonNode.class)
				.getBody().get("message").asText()).isEqualTo("This account is not an instructor's.");
		assertThat(post("/api/student/delete-by-ids", studentToken, Map.of("studentIds", List.of(mine)), String.class).getStatusCode())
				.isEqualTo(HttpStatus.UNAUTHORIZED);
		// Making this account the school's owner lets it delete a student of the other instructor;
		// with one id the message is singular.
		Account schoolAccount = newAccount("school");
		jdbc.update("UPDATE school SET account_id = ? WHERE school_id = ?", schoolAccount.getAccount_id(), school);
		assertThat(post("/api/student/delete-by-ids", tokenOf(schoolAccount), Map.of("studentIds", List.of(theirs)), JsonNode.class).getBody().get("message")
				.asText()).isEqualTo("The student has been deleted.");

		// a class moved to the other instructor stays shared with its maker
		post("/api/student/update/class", token, Map.of("class_id", myClass, "class_name", "Mine" + tag, "instructor_id", other), JsonNode.class);
		// After the move, both the maker and the new instructor may still fill the class, each
		// with their own students.
		assertThat(post("/api/student/assign-to-group", token, Map.of("class_id", myClass, "student_ids", List.of(mine)), String.class).getStatusCode())
				.isEqualTo(HttpStatus.OK);
		long otherStudent = newStudent(newAccount("student"), other, school, "Cid");
		assertThat(post("/api/student/assign-to-group", tokenOf(otherAccount), Map.of("class_id", myClass, "student_ids", List.of(otherStudent)), String.class)
				.getStatusCode()).isEqualTo(HttpStatus.OK);
		// Only the maker's assignment touched Ana, so her single class is the moved one.
		assertThat(classesOf(mine)).containsExactly(myClass);
	}

}
