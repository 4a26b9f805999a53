package com.fenvidor.focus.server.client;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvidor.focus.server.FocusTest;
import com.fenvidor.focus.server.accesscode.request.UpdateInstructorIdAndParentIdByStudentIdRequest;
import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.account.request.GetEmailByAccountIdRequest;
import com.fenvidor.focus.server.auth.model.Status;
import com.fenvidor.focus.server.avatar.request.GetByAvatarIdRequest;
import com.fenvidor.focus.server.config.AuthorizationHolder;
import com.fenvidor.focus.server.instructor.request.GetInstructorByIdRequest;
import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.parent.request.CreateParentRequest;
import com.fenvidor.focus.server.parent.request.GetByParentIdRequest;
import com.fenvidor.focus.server.parent.request.UpdateParentRequest;
import com.fenvidor.focus.server.standard.request.GetByStandardIdRequest;
import com.fenvidor.focus.server.student.dto.StudentCoreDTO;
import com.fenvidor.focus.server.student.dto.StudentDTO;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.request.GetByStudentIdRequest;
import com.fenvidor.focus.server.student.request.GetStudentByInstructorIdAndStudentNameRequest;
import com.fenvidor.focus.server.student.request.GetStudentByInstructorRequest;
import com.fenvidor.focus.server.student.request.GetStudentIdsByDemographicsRequest;
import com.fenvidor.focus.server.student.request.GetStudentRequest;
import com.fenvidor.focus.server.student.request.GetStudentsByIdsRequest;
import com.fenvidor.focus.server.student.request.GetStudentsBySchoolIdRequest;
import com.fenvidor.focus.server.student.request.SetNewNotificationsRequest;
import com.fenvidor.focus.server.student.request.SetShouldForceSocioEmotionalAssessmentRequest;
import com.fenvidor.focus.server.studentgroup.request.GetStudentsByGroupIdsRequest;
import com.fenvidor.focus.server.toppicks.request.GetByIdRequest;

import feign.FeignException;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Each Feign client called as the program calls it: inside a request that carries the caller's token.
 */
class ClientsTest extends FocusTest {

	@Autowired
	private StudentClient studentClient;
	@Autowired
	private AccessCodeClient accessCodeClient;
	@Autowired
	private AccountClient accountClient;
	@Autowired
	private AvatarClient avatarClient;
	@Autowired
	private InstructorClient instructorClient;
	@Autowired
	private ParentClient parentClient;
	@Autowired
	private StandardClient standardClient;
	@Autowired
	private StudentGroupClient studentGroupClient;

	private String inRequestOf(Account account) {
		String token = tokenOf(account);
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader(HttpHeaders.AUTHORIZATION, token);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		AuthorizationHolder.set(token);
		return token;
	}

	@AfterEach
	void leaveRequest() {
		RequestContextHolder.resetRequestAttributes();
		AuthorizationHolder.clear();
	}

	private boolean column(String sql, long id) {
		return jdbc.queryForObject(sql, Boolean.class, id);
	}

	@Test
	void studentClientReachesEachStudentEndpoint() {
		long school = newSchool(null);
		Account instructorAccount = newAccount("instructor");
		long instructor = newInstructor(instructorAccount, school);
		long ana = newStudent(newAccount("student"), instructor, school, "Ana");
		long bob = newStudent(newAccount("student"), instructor, school, "Bob");
		newAccessCode(ana, "ACCEPTED");
		newAccessCode(bob, "PENDING");
		long art = newClass("Art", instructor, school, ana, bob);
		String token = inRequestOf(instructorAccount);

		jdbc.update("UPDATE student SET standard_id = 5, parent_id = ? WHERE student_id = ?", insert("INSERT INTO parent (first_name) VALUES ('Pat')"), ana);
		Student student = studentClient.getStudentById(GetStudentRequest.builder().student_id(ana).build());
		assertThat(student.getInstructor_id()).isEqualTo(instructor);
		assertThat(student.getStandard().getGrade().getGrade_id()).isEqualTo(2);
		assertThat(student.getParent().getFirst_name()).isEqualTo("Pat");
		assertThat(student.getClasses()).extracting(c -> c.getClass_id()).containsExactly(art);
		assertThat(studentClient.getByStudentId(GetByStudentIdRequest.builder().student_id(bob).build()).getFirst_name()).isEqualTo("Bob");
		assertThat(studentClient.getStudentsByIds(GetStudentsByIdsRequest.builder().ids(List.of(ana, bob)).build()))
				.extracting(StudentCoreDTO::getStudent_id).containsExactly(ana, bob);
		assertThat(studentClient.getStudentIdsByInstructorId(GetStudentByInstructorRequest.builder().instructor_id(instructor).build())).containsExactly(ana);
		assertThat(studentClient.getStudentIdsBySchoolId(GetStudentsBySchoolIdRequest.builder().school_id(school).build())).containsExactly(ana);
		assertThat(studentClient.getStudentIdsByDemographics(GetStudentIdsByDemographicsRequest.builder().school_id(school).classIds(List.of(art)).build()))
				.containsExactly(ana);
		assertThat(studentClient.getStudentByInstructorIdAndStudentName(GetStudentByInstructorIdAndStudentNameRequest.builder().instructor_id(instructor)
				.student_name("Bo").build())).extracting(StudentDTO::getStudent_id).containsExactly(bob);

		studentClient.setNewNotifications(SetNewNotificationsRequest.builder().student_ids(List.of(ana)).new_notifications(true).build());
		studentClient.setNewNotifications(token, SetNewNotificationsRequest.builder().student_ids(List.of(bob)).new_notifications(true).build());
		studentClient.setShouldForceSocioEmotionalAssessment(SetShouldForceSocioEmotionalAssessmentRequest.builder().student_ids(List.of(bob))
				.should_force_socio_emotional_assessment(true).build());
		assertThat(column("SELECT new_notificaitons AND NOT should_force_socio_emotional_assessment FROM student WHERE student_id = ?", ana)).isTrue();
		assertThat(column("SELECT new_notificaitons AND should_force_socio_emotional_assessment FROM student WHERE student_id = ?", bob)).isTrue();
	}

	@Test
	void otherClientsReachTheirEndpoints() {
		long school = newSchool(null);
		Account instructorAccount = newAccount("instructor");
		long instructor = newInstructor(instructorAccount, school);
		long ana = newStudent(newAccount("student"), 0, school, "Ana");
		newAccessCode(ana, "REJECTED");
		long art = newClass("Art", instructor, school, ana);
		String token = inRequestOf(instructorAccount);

		assertThat(accessCodeClient.getByStudentId(GetByStudentIdRequest.builder().student_id(ana).build()).getStatus()).isEqualTo(Status.REJECTED);
		assertThat(accountClient.getByToken(token).getAccount_id()).isEqualTo(instructorAccount.getAccount_id());
		assertThat(accountClient.getById(GetEmailByAccountIdRequest.builder().account_id(instructorAccount.getAccount_id()).build()).getUsername())
				.isEqualTo(instructorAccount.getUsername());
		assertThat(avatarClient.getById(GetByAvatarIdRequest.builder().avatar_id(2).build()).getAvatar_name()).isEqualTo("Fox");
		assertThat(instructorClient.getById(GetInstructorByIdRequest.builder().id(instructor).build()).getSchool_id()).isEqualTo(school);
		assertThat(standardClient.getById(GetByStandardIdRequest.builder().standard_id(4).build()))
				.satisfies(s -> assertThat(s.getStandard_name()).isEqualTo("Grade 3"), s -> assertThat(s.getGrade_id()).isEqualTo(2));
		assertThat(studentGroupClient.getStudentIdsByGroupIds(GetStudentsByGroupIdsRequest.builder().group_ids(List.of(art)).build())).containsExactly(ana);
		assertThat(studentGroupClient.getStudentIdsByGroupIds(GetStudentsByGroupIdsRequest.builder().build())).isEmpty();

		Parent made = parentClient.createParent(CreateParentRequest.builder().school_id(school).country_code("+1").phone("5550100").email("p@test.org").build());
		assertThat(made.getParent_id()).isPositive();
		Parent updated = parentClient.updateParent(UpdateParentRequest.builder().parent_id(made.getParent_id()).phone("5550199").email("q@test.org").build());
		assertThat(updated.getEmail()).isEqualTo("q@test.org");
		assertThat(parentClient.getParentById(GetByIdRequest.builder().id(made.getParent_id()).build()).getPhone()).isEqualTo("5550199");
		assertThat(parentClient.getById(GetByParentIdRequest.builder().parent_id(made.getParent_id()).build()).getParent_id()).isEqualTo(made.getParent_id());

		accessCodeClient.updateInstructorIdAndParentIdByStudentId(UpdateInstructorIdAndParentIdByStudentIdRequest.builder().student_id(ana)
				.instructor_id(instructor).parent_id(made.getParent_id()).build());
		assertThat(jdbc.queryForMap("SELECT instructor_id, parent_id FROM access_code WHERE student_id = ?", ana))
				.containsEntry("instructor_id", instructor).containsEntry("parent_id", made.getParent_id());
	}

	@Test
	void unknownIdsComeBackAsNullAndNoTokenIsRefused() {
		Account account = newAccount("instructor");
		String token = inRequestOf(account);
		long nobody = -1;
		assertThat(studentClient.getByStudentId(GetByStudentIdRequest.builder().student_id(nobody).build())).isNull();
		assertThat(studentClient.getStudentById(GetStudentRequest.builder().student_id(nobody).build())).isNull();
		assertThat(accessCodeClient.getByStudentId(GetByStudentIdRequest.builder().student_id(nobody).build())).isNull();
		assertThat(accountClient.getById(GetEmailByAccountIdRequest.builder().account_id(nobody).build())).isNull();
		assertThat(avatarClient.getById(GetByAvatarIdRequest.builder().avatar_id(nobody).build())).isNull();
		assertThat(instructorClient.getById(GetInstructorByIdRequest.builder().id(0).build())).isNull();
		assertThat(parentClient.getById(GetByParentIdRequest.builder().parent_id(nobody).build())).isNull();
		assertThat(parentClient.getParentById(GetByIdRequest.builder().id(nobody).build())).isNull();
		assertThat(standardClient.getById(GetByStandardIdRequest.builder().standard_id(nobody).build())).isNull();

		ResponseEntity<JsonNode> noCode = post("/api/access-code/update-instructor-id-and-parent-id-by-student-id", token, Map.of("student_id", nobody), JsonNode.class);
		assertThat(noCode.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		assertThat(noCode.getBody().get("message").asText()).isEqualTo("This student has no access code.");
		ResponseEntity<JsonNode> noParent = post("/api/parent/update-parent", token, Map.of("parent_id", nobody), JsonNode.class);
		assertThat(noParent.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
		assertThat(noParent.getBody().get("message").asText()).isEqualTo("No such parent.");

		leaveRequest();
		assertThatThrownBy(() -> avatarClient.getById(GetByAvatarIdRequest.builder().avatar_id(1).build())).isInstanceOfSatisfying(FeignException.class,
				e -> assertThat(e.status()).isIn(401, 403));
	}

}
