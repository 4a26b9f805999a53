package com.fenvidor.focus.server.student.repository;

import com.fenvidor.focus.server.student.dto.StudentCoreDTO;
import com.fenvidor.focus.server.student.wrapper.StudentIdAndStandardIdWrapper;

import java.sql.Date;
import java.util.List;
import java.util.Set;

/**
 * Plain JDBC reads and updates of table student (not a Spring Data repository). The find... methods
 * that return one student give null when there is no row.
 */
public interface StudentCoreRepository {

	StudentCoreDTO findById(long student_id);

	StudentCoreDTO findByAccountId(long account_id);

	/**
	 * More than one student with the same clever_id makes this throw rather than pick one.
	 */
	StudentCoreDTO findByCleverId(String clever_id);

	List<StudentCoreDTO> findAll();

	/**
	 * Ids without a row are skipped. A null or empty list gives an empty list. Results come in
	 * student_id order.
	 */
	List<StudentCoreDTO> findByIds(List<Long> student_ids);

	/**
	 * Sorted by first_name.
	 */
	List<StudentCoreDTO> findByInstructorId(long instructor_id);

	/**
	 * A null or empty set gives an empty list; a NULL standard_id reads as 0.
	 */
	List<StudentIdAndStandardIdWrapper> findStudentIdAndStandardIdByStudentIds(Set<Long> student_ids);

	void setLanguage(long student_id, String language);

	void setOSAndBrowser(long student_id, String os, String browser);

	/**
	 * A null or empty list changes nothing.
	 */
	void setNewNotifications(List<Long> student_ids, boolean new_notifications);

	void setShouldForceSocioEmotionalAssessment(List<Long> student_ids, boolean should_force_socio_emotional_assessment);

	/**
	 * The ids of the students who can take the socio-emotional test: not archived, done with first
	 * login (an account with a user name) and with an ACCEPTED access code, by id.
	 */
	List<Long> findAllWhoCanGiveSocioEmotionalTest();

	/**
	 * Sets both assessment flags of the students; an empty list changes nothing.
	 */
	void setShouldAutoShowAssessmentAndShouldForceSocioEmotionalAssessment(List<Long> student_ids,
			boolean should_auto_show_assessment, boolean should_force_socio_emotional_assessment);

	/**
	 * Writes the profile fields of one student; an id of 0 is stored as NULL. Returns the saved
	 * student, or null when no row has that student_id.
	 */
	StudentCoreDTO saveProfile(long student_id, long school_id, long avatar_id, Date date_of_birth, String gender, String ethnicity,
			long standard_id, long instructor_id, long parent_id, boolean share_your_success);

}
