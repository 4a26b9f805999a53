/*
 * Runs ValidationService against the database: each test builds its own schools, districts,
 * corporates, instructors, parents and students with the SchoolFixtures helpers, gives them free
 * trials or expired licence keys, then checks the ValidationResponse flags and refusal messages,
 * or the status and reason of the ResponseStatusException thrown for sign-ups. The passing cases
 * rely on trials that end in ten days, since every licence key set here has already expired.
 * Messages are compared as exact strings, so rewording one in the service fails these tests.
 * Roster ids from SchoolFixtures tie the Clever sign-up checks to the roster stub.
 */
package com.fenvidor.focus.server.school;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fenvidor.focus.server.auth.request.StudentSignUpRequest;
import com.fenvidor.focus.server.auth.response.ValidationResponse;
import com.fenvidor.focus.server.auth.service.ValidationService;
import com.fenvidor.focus.server.parent.service.ParentService;
import com.fenvidor.focus.server.school.repository.SchoolRepository;
import com.fenvidor.focus.server.student.entity.Student;

import java.sql.Date;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * ValidationService in the running program. The licence checks stay in force: a test's school runs
 * on a free trial of its own, and a licence key is only ever an expired one.
 */
class ValidationTest extends SchoolFixtures {

	/**
	 * Expected when a school's or its district's trial has ended or was deleted; instructors and
	 * students of that school get the same message because they are judged through it.
	 */
	private static final String TRIAL_ENDED = "The free trial of your school has ended.";
	/**
	 * Expected whenever a youth limit would be passed, whether that limit belongs to a school, a
	 * district or a corporate.
	 */
	private static final String NO_ROOM = "No more youths can join this organization.";

	@Autowired
	private ValidationService validationService;

	@Autowired
	private SchoolRepository schoolRepository;

	@Autowired
	private ParentService parentService;

	/**
	 * A school with no account (id 0), no district (0) and no Clever id, on an ORGANIZATION trial
	 * ending in the given days; -1 gives a trial that ended yesterday.
	 */
	private long schoolOnTrial(int days) {
		long school = newSchool(null, 0, null);
		trial("ORGANIZATION", school, days);
		return school;
	}

	/**
	 * Checks only the valid flag and the message; tests assert the other flags themselves where
	 * they matter.
	 */
	private static void assertRefused(ValidationResponse response, String message) {
		assertThat(response.isValid()).isFalse();
		assertThat(response.getMessage()).isEqualTo(message);
	}

	@Test
	void aStudentIsJudgedByItsCodeThenItsInstructorsSchoolTrial() {
		long school = schoolOnTrial(10);
		long instructor = newInstructor(newAccount("instructor"), school);
		long student = newStudent(newAccount("student"), instructor, school, "Ana");
		// Only the ACCEPTED code lets the student through; PENDING and REJECTED below each get
		// their own approval message.
		newAccessCode(student, "ACCEPTED");

		ValidationResponse valid = validationService.isValidStudent(student);
		assertThat(valid.isValid()).isTrue();
		assertThat(valid.isFromSchool()).isTrue();
		assertThat(valid.isOnTrial()).isTrue();
		assertThat(valid.isSubscriptionActive()).isTrue();
		// The fixture stored the trial's end from an earlier Instant.now(), so a minute of slack
		// covers the time between that call and this one.
		assertThat(valid.getRenewalDate()).isCloseTo(inDays(10), 60_000);

		long pending = newStudent(newAccount("student"), instructor, school, "Bob");
		newAccessCode(pending, "PENDING");
		assertRefused(validationService.isValidStudent(pending), "Your teacher or parent has not approved your account yet.");
		long rejected = newStudent(newAccount("student"), instructor, school, "Cid");
		newAccessCode(rejected, "REJECTED");
		assertRefused(validationService.isValidStudent(rejected), "Your teacher or parent has turned down your account.");
		// Archiving the rejected student replaces the rejection message with the generic one, so
		// the archived check wins over the access code.
		jdbc.update("UPDATE student SET archived = TRUE WHERE student_id = ?", rejected);
		assertRefused(validationService.isValidStudent(rejected), "Clymb cannot be used right now. Please try again later.");
		// Instructor id 0 and no parent: the student can be judged by no one.
		assertRefused(validationService.isValidStudent(newStudent(newAccount("student"), 0, school, "Dee")), "The student has neither an instructor nor a parent.");
		assertRefused(validationService.isValidStudent(-1), "No such student.");
		// Archiving the instructor refuses its student even though that student's access code is
		// ACCEPTED.
		jdbc.update("UPDATE instructor SET archived = TRUE WHERE instructor_id = ?", instructor);
		assertRefused(validationService.isValidStudent(student), "Clymb cannot be used right now. Please try again later.");
	}

	@Test
	void aSchoolWhoseTrialEndedIsRefusedWithItsPeople() {
		long school = schoolOnTrial(-1);
		long instructor = newInstructor(newAccount("instructor"), school);
		long student = newStudent(newAccount("student"), instructor, school, "Ana");
		newAccessCode(student, "ACCEPTED");

		ValidationResponse refused = validationService.isValidSchool(school);
		assertRefused(refused, TRIAL_ENDED);
		assertThat(refused.isFromSchool()).isTrue();
		assertThat(refused.isSubscriptionActive()).isFalse();
		// An ended trial still reports isOnTrial true; the renewal date is the past end date.
		assertThat(refused.isOnTrial()).isTrue();
		assertThat(refused.getRenewalDate()).isCloseTo(inDays(-1), 60_000);
		assertRefused(validationService.isValidInstructor(instructor), TRIAL_ENDED);
		assertRefused(validationService.isValidStudent(student), TRIAL_ENDED);

		// A trial that was deleted has ended too, whatever its end date.
		long deletedTrial = newSchool(null, 0, null);
		// Inserted by hand to set deleted; the end date, 30 days ahead, is ignored and the trial
		// counts as ended.
		jdbc.update("INSERT INTO free_trial (organization_id, organization_type, trial_end_date, deleted) VALUES (?, 'ORGANIZATION', ?, TRUE)",
				deletedTrial, inDays(30));
		assertRefused(validationService.isValidSchool(deletedTrial), TRIAL_ENDED);
	}

	@Test
	void aSchoolWhoseLicenceEndedIsRefusedAndDeactivated() {
		long school = newSchool(null, 0, null);
		// java.util.Date is enough because isCloseTo compares dates, and Timestamp is a Date; the
		// value is also what the service should return as the renewal date.
		java.util.Date expiry = expiredLicence("school", school);

		ValidationResponse refused = validationService.isValidSchool(school);
		assertRefused(refused, "The subscription of your school has ended.");
		assertThat(refused.isOnTrial()).isFalse();
		assertThat(refused.getRenewalDate()).isCloseTo(expiry, 1000);
		// Refusing an expired licence also writes active = false to the school row, so validation
		// has this side effect.
		assertThat(row("school", school)).containsEntry("active", false);
	}

	@Test
	void deletedOrDeactivatedSchoolsAreRefusedWhateverTheirTrial() {
		// Both schools have a running trial, so only the deleted or active flag decides the
		// refusal.
		long deleted = schoolOnTrial(10);
		jdbc.update("UPDATE school SET deleted = TRUE WHERE school_id = ?", deleted);
		assertRefused(validationService.isValidSchool(deleted), "Your account has been deleted by the administrator.");
		long inactive = schoolOnTrial(10);
		jdbc.update("UPDATE school SET active = FALSE WHERE school_id = ?", inactive);
		assertRefused(validationService.isValidSchool(inactive), "Your account has been deactivated by the administrator.");
		// -1 matches no school row.
		assertRefused(validationService.isValidSchool(-1), "The school is not found.");
	}

	@Test
	void aSchoolOfADistrictIsJudgedByItsDistrictOnly() {
		long district = newDistrict(null, 0);
		trial("LARGE_ORGANIZATION", district, 10);
		long school = newSchool(null, district, null);
		// The school is marked deleted yet still passes below, because a school with a district is
		// judged by the district alone and its own flags are not consulted.
		jdbc.update("UPDATE school SET deleted = TRUE WHERE school_id = ?", school);
		ValidationResponse valid = validationService.isValidSchool(school);
		assertThat(valid.isValid()).isTrue();
		assertThat(valid.isFromDistrict()).isTrue();

		long ended = newDistrict(null, 0);
		trial("LARGE_ORGANIZATION", ended, -1);
		// A district whose trial ended gives the school's trial message, not a district-specific
		// one.
		assertRefused(validationService.isValidSchool(newSchool(null, ended, null)), TRIAL_ENDED);
		long expired = newDistrict(null, 0);
		expiredLicence("district", expired);
		assertRefused(validationService.isValidSchool(newSchool(null, expired, null)), "The subscription of your school has ended.");
		// As with schools, the expired district licence deactivates the district row.
		assertThat(row("district", expired)).containsEntry("active", false);
		// Long.MAX_VALUE is a district id no row has, so the district lookup fails rather than the
		// school one.
		assertRefused(validationService.isValidSchool(newSchool(null, Long.MAX_VALUE, null)), "The district is not found.");
	}

	@Test
	void parentsAreJudgedThroughTheirCorporateOrSchool() {
		long school = schoolOnTrial(10);
		long parent = parent(school, 0);
		// Instructor id 0: the child can only be judged through the parent linked on the next
		// line.
		long child = newStudent(newAccount("student"), 0, school, "Ana");
		jdbc.update("UPDATE student SET parent_id = ? WHERE student_id = ?", parent, child);
		ValidationResponse valid = validationService.isValidStudent(child);
		assertThat(valid.isValid()).isTrue();
		// The parent has no corporate (0), so the parent's school decides and isFromSchool is set.
		assertThat(valid.isFromSchool()).isTrue();

		long corporate = corporate(0);
		trial("CORPORATE", corporate, 10);
		assertThat(validationService.isValidParent(parent(0, corporate)).isFromCorporate()).isTrue();
		// School 0 and corporate 0 leave the parent with nothing to be judged by.
		assertRefused(validationService.isValidParent(parent(0, 0)), "The parent belongs to neither a corporate nor an organization.");
		assertRefused(validationService.isValidParent(-1), "The parent is not found.");
		jdbc.update("UPDATE parent SET deleted = TRUE WHERE parent_id = ?", parent);
		// Instructor id 0 makes the call judge the parent, so the response is flagged
		// isFromParent.
		ValidationResponse deleted = validationService.isValidInstructorOrParent(0, parent);
		assertRefused(deleted, "Your account has been deleted by your organization.");
		assertThat(deleted.isFromParent()).isTrue();
	}

	@Test
	void corporatesAreRefusedWhenTheirTrialOrLicenceEnded() {
		long onTrial = corporate(0);
		trial("CORPORATE", onTrial, 10);
		ValidationResponse valid = validationService.isValidCorporate(onTrial);
		assertThat(valid.isValid()).isTrue();
		assertThat(valid.isOnTrial()).isTrue();

		long ended = corporate(0);
		trial("CORPORATE", ended, -1);
		ValidationResponse refused = validationService.isValidCorporate(ended);
		// Corporate messages say "organization" where school ones say "school".
		assertRefused(refused, "The free trial of your organization has ended.");
		assertThat(refused.isOnTrial()).isTrue();
		long expired = corporate(0);
		expiredLicence("corporate", expired);
		assertRefused(validationService.isValidCorporate(expired), "The subscription of your organization has ended.");
		assertThat(row("corporate", expired)).containsEntry("active", false);
		assertRefused(validationService.isValidCorporate(-1), "The corporate is not found.");
	}

	/**
	 * Builds a request that passes every field check: a ten-year-old (inside the 4 to 19 range),
	 * grade 3, a username made unique by unique(), and the shared PASSWORD; cleverId may be null
	 * for a plain sign-up.
	 */
	private StudentSignUpRequest signUp(long instructor, String cleverId) {
		Student student = new Student();
		student.setFirst_name("Ana");
		student.setLast_name("Lee");
		student.setDate_of_birth(Date.valueOf(LocalDate.now().minusYears(10)));
		student.setGender("Female");
		student.setStandard_id(3);
		student.setEthnicity("Asian");
		student.setAvatar_id(1);
		student.setInstructor_id(instructor);
		student.setClever_id(cleverId);
		return new StudentSignUpRequest(student, unique("new-") + "@test.org", null, PASSWORD);
	}

	/**
	 * Sign-up checks throw instead of returning a response, so this overload matches the
	 * exception's status and reason.
	 */
	private void assertRefused(StudentSignUpRequest request, String os, HttpStatus status, String message) {
		assertThatThrownBy(() -> validationService.isValidStudentSignUpRequest(request, os)).isInstanceOfSatisfying(ResponseStatusException.class,
				e -> {
					assertThat(e.getStatusCode()).isEqualTo(status);
					assertThat(e.getReason()).isEqualTo(message);
				});
	}

	@Test
	void theSignUpRequestIsCheckedFieldByField() {
		long instructor = newInstructor(newAccount("instructor"), schoolOnTrial(10));
		assertThatCode(() -> validationService.isValidStudentSignUpRequest(signUp(instructor, null), "web")).doesNotThrowAnyException();

		// Missing values come back as NOT_FOUND, while a bad age, a taken username or an ended
		// trial come back as CONFLICT.
		assertRefused(new StudentSignUpRequest(), "web", HttpStatus.NOT_FOUND, "The student's details are missing.");
		StudentSignUpRequest request = signUp(instructor, null);
		request.getStudent().setLast_name("");
		assertRefused(request, "web", HttpStatus.NOT_FOUND, "The last name is required.");
		request = signUp(instructor, null);
		// Two years old is below the allowed range of 4 to 19.
		request.getStudent().setDate_of_birth(Date.valueOf(LocalDate.now().minusYears(2)));
		assertRefused(request, "web", HttpStatus.CONFLICT, "The age must be between 4 and 19 years.");
		request = signUp(instructor, null);
		request.getStudent().setStandard_id(-1);
		assertRefused(request, "web", HttpStatus.NOT_FOUND, "No such grade.");
		request = signUp(instructor, null);
		request.getStudent().setEthnicity(null);
		assertRefused(request, "web", HttpStatus.NOT_FOUND, "The ethnicity is required.");
		// Ethnicity is still null here, yet the Android request is refused for its password, so
		// the os decides which of the two checks gives the reason.
		request.setPassword(null);
		assertRefused(request, "Android", HttpStatus.NOT_FOUND, "The password is required.");
		request = signUp(instructor, null);
		// Reuses the instructor's own login: the account id is read from the instructor row
		// (queryForMap gives an Object, hence the cast to Long), then its username from the
		// repository.
		request.setUsername(accountRepository.findById((Long) row("instructor", instructor).get("account_id")).get().getUsername());
		assertRefused(request, "web", HttpStatus.CONFLICT, "This username is already taken.");
		// The instructor's school must be usable: its trial has ended.
		assertRefused(signUp(newInstructor(newAccount("instructor"), schoolOnTrial(-1)), null), "web", HttpStatus.CONFLICT, TRIAL_ENDED);
	}

	@Test
	void aCleverSignUpMustMatchTheStudentsSchoolAndTeacherInClever() {
		// Riverbend and Riverbend Elementary are roster ids, so district and school are both
		// linked to Clever; the trial goes on the district because a district's school is judged
		// by it.
		long district = newDistrict(RIVERBEND, 0);
		long school = newSchool(null, district, RIVERBEND_ELEMENTARY);
		trial("LARGE_ORGANIZATION", district, 10);
		long maria = instructor(null, school, MARIA);
		long grace = instructor(null, school, GRACE);

		// In the roster Liam belongs to this school and to Maria's class, so this request passes.
		assertThatCode(() -> validationService.isValidStudentSignUpRequest(signUp(maria, LIAM), "web")).doesNotThrowAnyException();
		// A random id the roster does not contain.
		assertRefused(signUp(maria, unique("unknown-")), "web", HttpStatus.NOT_FOUND, "Clever does not know this Clever ID.");
		// Emma belongs to another school in the roster.
		assertRefused(signUp(maria, EMMA), "web", HttpStatus.CONFLICT, "Your school in Clever is not your school in Clymb.");
		// Grace is at the right school but is not Liam's teacher.
		assertRefused(signUp(grace, LIAM), "web", HttpStatus.CONFLICT, "Your teacher in Clever is not your teacher in Clymb.");
		// The links are checked separately: an instructor without a Clever id, then a school
		// without one, then a district without one.
		assertRefused(signUp(instructor(null, school, null), LIAM), "web", HttpStatus.NOT_FOUND, "The instructor is not linked to Clever.");
		assertRefused(signUp(instructor(null, newSchool(null, district, null), MARIA), LIAM), "web", HttpStatus.NOT_FOUND,
				"The school is not linked to Clever.");
		assertRefused(signUp(instructor(null, newSchool(null, newDistrict(null, 0), RIVERBEND_ELEMENTARY), MARIA), LIAM), "web",
				HttpStatus.NOT_FOUND, "The district is not linked to Clever.");
	}

	@Test
	void youthLimitsCountTheSchoolsOrTheDistrictsStudents() {
		long school = newSchool(null, 0, null);
		jdbc.update("UPDATE school SET number_of_youth = 3 WHERE school_id = ?", school);
		long instructor = newInstructor(newAccount("instructor"), school);
		newStudent(newAccount("student"), instructor, school, "Ana");
		newStudent(newAccount("student"), instructor, school, "Bob");
		// Limit 3 with two students: adding 1 makes 3 and is allowed, adding 2 makes 4 and is
		// refused, so the limit itself can be reached.
		assertThat(validationService.isReachedToTierNoOfYouthLimitByInstructorIdOrParentId(instructor, 0, 1).isValid()).isTrue();
		assertRefused(validationService.isReachedToTierNoOfYouthLimitByInstructorIdOrParentId(instructor, 0, 2), NO_ROOM);

		// A district's limit holds for all its schools together.
		long district = newDistrict(null, 3);
		long first = newSchool(null, district, null);
		// Students added with no instructor (0) still count toward the district.
		newStudent(newAccount("student"), 0, first, "Cid");
		newStudent(newAccount("student"), 0, newSchool(null, district, null), "Dee");
		long districtInstructor = newInstructor(newAccount("instructor"), first);
		// One student in each of the district's two schools: 2 + 1 = 3 fits the limit of 3, while
		// 2 + 2 = 4 does not.
		assertThat(validationService.isReachedToTierNoOfYouthLimitByInstructorId(districtInstructor, 1).isValid()).isTrue();
		assertRefused(validationService.isReachedToTierNoOfYouthLimitByInstructorId(districtInstructor, 2), NO_ROOM);

		// A parent needs room at its corporate or its school.
		long corporate = corporate(5);
		// The corporate of 5 has room for 2; with a corporate of 0 the school (2 students, limit
		// 3) has no room for 2 either, so that parent is refused.
		assertThat(validationService.isReachedToTierNoOfYouthLimitByParentId(parent(school, corporate), 2).isValid()).isTrue();
		assertRefused(validationService.isReachedToTierNoOfYouthLimitByParentId(parent(school, corporate(0)), 2), NO_ROOM);
		assertRefused(validationService.isReachedToTierNoOfYouthLimitByInstructorIdOrParentId(0, 0, 1), "The student has neither an instructor nor a parent.");
		// Long.MAX_VALUE is an instructor id no row has.
		assertRefused(validationService.isReachedToTierNoOfYouthLimitByInstructorIdOrParentId(Long.MAX_VALUE, 0, 1), "The instructor is not found.");
	}

	@Test
	void aStudentIsOverTheLimitOnlyPastItUnlessItsCorporateHasRoom() {
		long school = newSchool(null, 0, null);
		jdbc.update("UPDATE school SET number_of_youth = 2 WHERE school_id = ?", school);
		newStudent(newAccount("student"), 0, school, "Ana");
		// With limit 2 and both students counted, Bob is exactly at the limit, which is not over
		// it.
		long bob = newStudent(newAccount("student"), 0, school, "Bob");
		Student student = new Student();
		student.setStudent_id(bob);
		student.setSchool(schoolRepository.findBySchoolId(school));

		ValidationResponse atLimit = validationService.isOverToNoOfYouthLimit(student);
		assertThat(atLimit.isValid()).isTrue();
		assertThat(atLimit.isFromSchool()).isTrue();
		jdbc.update("UPDATE school SET number_of_youth = 1 WHERE school_id = ?", school);
		// The School is read again so the Student carries the new limit of 1 written above; with
		// it, two students are over.
		student.setSchool(schoolRepository.findBySchoolId(school));
		assertRefused(validationService.isOverToNoOfYouthLimit(student), "Clymb cannot be used right now. Please try again later.");

		// A corporate with a limit of 1 gives room that the full school does not, and the response
		// is flagged isFromCorporate.
		student.setParent(parentService.getParentById(parent(0, corporate(1))));
		ValidationResponse rescued = validationService.isOverToNoOfYouthLimit(student);
		assertThat(rescued.isValid()).isTrue();
		assertThat(rescued.isFromCorporate()).isTrue();
	}

}
