package com.fenvidor.focus.server.activity.repository;

import com.fenvidor.focus.server.activity.entity.Activity;

import jakarta.persistence.Tuple;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface ActivityRepository extends JpaRepository<Activity, Long> {

	/**
	 * The distinct students among student_ids with a login activity (type 1) that started between
	 * fromDate and toDate, both "yyyy-MM-dd HH:mm:ss" in UTC. start_date_time is stored in the
	 * server's zone (offset fromTimeZone); it and the two bounds are compared in the caller's zone
	 * (offset toTimeZone, e.g. "-05:00"). The driver returns the ids as Long, whatever the declared
	 * element type.
	 */
	@Query(value = "SELECT DISTINCT a.student_id FROM activity a "
			+ "WHERE a.activity_type_id = 1 AND a.student_id IN (?1) "
			+ "AND CONVERT_TZ(a.start_date_time, ?4, ?5) "
			+ "BETWEEN CONVERT_TZ(?2, '+00:00', ?5) AND CONVERT_TZ(?3, '+00:00', ?5)", nativeQuery = true)
	List<BigInteger> getLoggedInStudentsByStudentIdsBetweenFromDateAndToDateAndBetweenFromTimeAndToTime(
			List<Long> student_ids, String fromDate, String toDate, String fromTimeZone, String toTimeZone);

	/**
	 * The most recently created activity, or null when there is none.
	 */
	@Query(value = "SELECT * FROM activity ORDER BY activity_id DESC LIMIT 1", nativeQuery = true)
	Activity getLstCreatedActivity();

	/**
	 * The instructor's latest activity of the type (by start time), or null.
	 */
	@Query(value = "SELECT * FROM activity WHERE activity_type_id = ?1 AND instructor_id = ?2 "
			+ "ORDER BY start_date_time DESC, activity_id DESC LIMIT 1", nativeQuery = true)
	Activity findLastByActivityTypeIdAndInstructorIdOrderByStartDateTimeDESC(long activityTypeId, long instructorId);


	/**
	 * Views, total and average time of each screen visited (activities of the type, entity_id the
	 * screen) that started between the dates.
	 */
	@Query(value = "SELECT s.name AS page_name, s.name_es AS page_name_es, COUNT(a.activity_id) AS views, "
			+ "SEC_TO_TIME(SUM(TIMESTAMPDIFF(SECOND, a.start_date_time, a.end_date_time))) AS time, "
			+ "SEC_TO_TIME(ROUND(AVG(TIMESTAMPDIFF(SECOND, a.start_date_time, a.end_date_time)))) AS avg_time "
			+ "FROM activity a JOIN screen s ON s.screen_id = a.entity_id "
			+ "WHERE a.activity_type_id = ?1 AND a.start_date_time BETWEEN ?2 AND ?3 "
			+ "GROUP BY s.screen_id, s.name, s.name_es ORDER BY s.screen_id", nativeQuery = true)
	List<Tuple> PAGE_PERFORMANCE_ANALYTICS(long activityTypeId, Date fromDate, Date toDate);

}
