package com.fenvidor.focus.server.activity.repository;

import com.fenvidor.focus.server.activity.entity.Activity;

import java.math.BigInteger;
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

}
