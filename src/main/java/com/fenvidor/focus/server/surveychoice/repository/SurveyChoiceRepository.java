package com.fenvidor.focus.server.surveychoice.repository;

import com.fenvidor.focus.server.surveychoice.entity.SurveyChoice;

import java.util.Date;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * The users of all four kinds form one UNION tagged with their kind, so equal ids from different
 * tables stay apart. The join keeps only the tag that matches the survey's survey_for. INSERT
 * IGNORE also turns other row errors into warnings, so the returned count can be lower than the
 * number of missing assignments.
 */
@Repository
public interface SurveyChoiceRepository extends JpaRepository<SurveyChoice, Long> {

	/**
	 * Assigns every survey for the kind surveyFor (a SurveyFor name) whose start_date is on or
	 * before the day of the given date to each user of that kind who does not have it yet; the
	 * unique key (survey_id, assignee_id) makes a second run add nothing. The users of each kind:
	 * YOUTH the active students (active_student: not archived, access code accepted), INSTRUCTOR
	 * the instructors not archived, ORGANIZATION the schools not deleted, LARGE_ORGANIZATION the
	 * districts not deleted. Returns the number of surveys assigned.
	 */
	@Modifying
	@Transactional
	@Query(value = "INSERT IGNORE INTO survey_choice (survey_id, assignee_id, created_at) "
			+ "SELECT sv.survey_id, u.assignee_id, NOW(6) FROM survey sv "
			+ "JOIN (SELECT 'YOUTH' AS survey_for, student_id AS assignee_id FROM active_student "
			+ "UNION SELECT 'INSTRUCTOR', instructor_id FROM instructor WHERE archived = FALSE "
			+ "UNION SELECT 'ORGANIZATION', school_id FROM school WHERE deleted = FALSE "
			+ "UNION SELECT 'LARGE_ORGANIZATION', district_id FROM district WHERE deleted = FALSE) u "
			+ "ON u.survey_for = sv.survey_for "
			+ "WHERE sv.survey_for = ?1 AND sv.start_date <= DATE(?2)", nativeQuery = true)
	int assignDueSurveys(String surveyFor, Date date);

}
