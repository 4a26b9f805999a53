/*
 * Syncs schools with Clever. For each school, syncSchool checks the school, its district and the
 * district's token in that order, throwing a ResponseStatusException at the first gap. It then
 * runs three passes: it links unclaimed Clever teachers, syncs instructors with Clever ids, and
 * syncs students with Clever ids. syncAll runs syncSchool for each Clever-linked school and counts
 * the ones that finish. Failures are caught per teacher, instructor, student and school, so one
 * failure never stops a loop.
 */
package com.fenvidor.focus.server.clever.service.school;

import com.fenvidor.focus.server.clever.model.AccessToken;
import com.fenvidor.focus.server.clever.model.CleverInstructor;
import com.fenvidor.focus.server.clever.service.CleverService;
import com.fenvidor.focus.server.clever.service.data.CleverDataService;
import com.fenvidor.focus.server.clever.service.instructor.CleverInstructorService;
import com.fenvidor.focus.server.district.entity.District;
import com.fenvidor.focus.server.district.service.DistrictService;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.instructor.service.InstructorService;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.school.repository.SchoolRepository;
import com.fenvidor.focus.server.school.service.SchoolService;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.repository.StudentRepository;
import com.fenvidor.focus.server.student.service.StudentService;
import com.fenvidor.focus.server.utils.AppUtils;

import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

/**
 * Not transactional: each CleverDataService call runs in its own transaction, so one person's
 * failure does not undo the others. Instructors and students are read again by id just before
 * their sync, because a failed sync clears the persistence context of the request.
 */
@Service
@Slf4j
public class CleverSchoolSyncServiceImpl implements CleverSchoolSyncService {

	@Autowired
	private SchoolService schoolService;

	/**
	 * Used only by syncAll to list schools that have a Clever id.
	 */
	@Autowired
	private SchoolRepository schoolRepository;

	@Autowired
	private DistrictService districtService;

	@Autowired
	private CleverService cleverService;

	@Autowired
	private CleverInstructorService cleverInstructorService;

	@Autowired
	private CleverDataService cleverDataService;

	@Autowired
	private InstructorService instructorService;

	@Autowired
	private StudentService studentService;

	/**
	 * Lists the school's students by school id; studentService then reads each one again before
	 * its sync.
	 */
	@Autowired
	private StudentRepository studentRepository;

	@Autowired
	private MessageService messageService;

	@Override
	public void syncSchool(long school_id) {
		School school = schoolService.getSchoolById(school_id);
		if (school == null) {
			// An unknown school is refused with 404.
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("school.is.not.found"));
		}
		if (AppUtils.isNullOrEmpty(school.getClever_id())) {
			// A school without a Clever id is refused with 409; this check also ensures
			// isTeacherOfSchool never receives a null school id.
			throw new ResponseStatusException(HttpStatus.CONFLICT, messageService.getMessage("the.school.has.no.clever.id"));
		}
		District district = districtService.getDistrictById(school.getDistrict_id());
		if (district == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("district.is.not.found"));
		}
		if (AppUtils.isNullOrEmpty(district.getClever_id())) {
			// A district without a Clever id is refused with 401, before any call to Clever.
			throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, messageService.getMessage("district.has.no.clever.access"));
		}
		AccessToken accessToken = cleverService.getAccessTokenByDistrictCleverId(district.getClever_id());
		// If Clever holds no usable token for the district, the request is refused with 401.
		if (accessToken == null) {
			throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, messageService.getMessage("district.has.no.valid.clever.id"));
		}

		// Teachers of this school that no instructor holds by Clever id yet: the data service
		// links them to the school's instructor whose username is the teacher's email.
		for (CleverInstructor cleverInstructor : cleverInstructorService.getCleverInstructors(accessToken.getAccess_token())) {
			// A user is skipped when not tied to this school, or when any instructor already holds
			// the user's Clever id (a non-null lookup result).
			if (!isTeacherOfSchool(cleverInstructor, school.getClever_id())
					|| instructorService.getInstructorsByCleverId(cleverInstructor.getId()) != null) {
				continue;
			}
			try {
				cleverDataService.SyncInstructorByCleverId(school_id, cleverInstructor.getId());
			} catch (Exception e) {
				// Only the exception message is logged, and the next teacher is tried.
				log.warn("Clever sync of teacher {} for school {} failed: {}", cleverInstructor.getId(), school_id, e.getMessage());
			}
		}

		// Instructors without a Clever id are left out; only ids are kept, so each instructor is
		// read fresh inside its own try.
		List<Long> instructorIds = instructorService.getInstructorsBySchoolId(school_id).stream()
				.filter(instructor -> AppUtils.isNotNullOrEmpty(instructor.getClever_id()))
				.map(Instructor::getInstructor_id)
				.collect(Collectors.toList());
		for (Long instructorId : instructorIds) {
			try {
				Instructor instructor = instructorService.getInstructorById(instructorId);
				// An instructor that can no longer be read is skipped silently.
				if (instructor != null) {
					cleverDataService.syncInstructor(instructor);
				}
			} catch (Exception e) {
				log.warn("Clever sync of instructor {} failed: {}", instructorId, e.getMessage());
			}
		}

		// Students are handled in ascending id order; those without a Clever id are dropped.
		List<Long> studentIds = studentRepository.findBySchoolIdOrderByStudentIdASC(school_id).stream()
				.filter(student -> AppUtils.isNotNullOrEmpty(student.getClever_id()))
				.map(Student::getStudent_id)
				.collect(Collectors.toList());
		for (Long studentId : studentIds) {
			try {
				Student student = studentService.getStudentById(studentId);
				// A student that is missing or has no school is skipped without a log entry.
				if (student != null && student.getSchool() != null) {
					cleverDataService.syncStudent(student);
				}
			} catch (Exception e) {
				log.warn("Clever sync of student {} failed: {}", studentId, e.getMessage());
			}
		}
	}

	@Override
	public int syncAll() {
		int synced = 0;
		// Schools are synced one after another in school id order.
		for (School school : schoolRepository.findAllWithCleverIdOrderBySchoolIdASC()) {
			try {
				syncSchool(school.getSchool_id());
				// A school counts as synced once syncSchool returns, even if some of its people
				// failed. For example, 5 schools with 2 refused gives 3.
				synced++;
			} catch (Exception e) {
				// Refusals and other errors are logged alike, and the loop moves on to the next
				// school.
				log.warn("Clever sync of school {} failed: {}", school.getSchool_id(), e.getMessage());
			}
		}
		return synced;
	}

	/**
	 * A teacher whose primary school is this one, or a staff member who works at it.
	 */
	private boolean isTeacherOfSchool(CleverInstructor cleverInstructor, String schoolCleverId) {
		// A null user or a user without roles never matches.
		if (cleverInstructor == null || cleverInstructor.getRoles() == null) {
			return false;
		}
		// A teacher matches only on the primary school field. For example, a teacher whose school
		// is "A" and whose schools are ["A","B"] does not match "B" through this role.
		if (cleverInstructor.getRoles().getTeacher() != null
				&& schoolCleverId.equals(cleverInstructor.getRoles().getTeacher().getSchool())) {
			return true;
		}
		// A staff member matches on any school in the staff list; a null list does not match.
		return cleverInstructor.getRoles().getStaff() != null && cleverInstructor.getRoles().getStaff().getSchools() != null
				&& cleverInstructor.getRoles().getStaff().getSchools().contains(schoolCleverId);
	}

}
