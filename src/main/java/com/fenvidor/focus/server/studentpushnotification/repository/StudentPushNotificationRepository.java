package com.fenvidor.focus.server.studentpushnotification.repository;

import com.fenvidor.focus.server.studentpushnotification.entity.StudentPushNotification;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * The "student approve date" is the created date of the student's access code: notifications
 * older than it are not shown, and a student without an access code sees none. A notification
 * stored for all students (student_id 0, PushNotificationController) is listed for each. The paged
 * queries are JPQL, so a Sort names entity properties (createdAt, student_push_notification_id,
 * viewed).
 */
@Repository
public interface StudentPushNotificationRepository extends JpaRepository<StudentPushNotification, Long> {

	/**
	 * The select and the count query must keep the same WHERE clause, or the page total disagrees
	 * with its rows. The date filter also applies to student_id 0 rows, so a notice for all
	 * students created before a student's access code is never listed for that student. The
	 * subquery must yield at most one row, and two access codes for the student make the query
	 * fail.
	 */
	@Query(value = "SELECT n FROM StudentPushNotification n WHERE n.student_id IN (?1, 0)"
			+ " AND n.createdAt >= (SELECT a.createdDate FROM AccessCode a WHERE a.student.student_id = ?1)",
			countQuery = "SELECT COUNT(n) FROM StudentPushNotification n WHERE n.student_id IN (?1, 0)"
			+ " AND n.createdAt >= (SELECT a.createdDate FROM AccessCode a WHERE a.student.student_id = ?1)")
	Page<StudentPushNotification> findByGreaterThanEqualToStudentApproveDateAndStudentId(long studentId, Pageable pageable);

	/**
	 * A student_id 0 row has a single viewed flag shared by every student who sees it, so
	 * filtering on viewed treats it alike for all of them.
	 */
	@Query(value = "SELECT n FROM StudentPushNotification n WHERE n.student_id IN (?1, 0) AND n.viewed = ?2"
			+ " AND n.createdAt >= (SELECT a.createdDate FROM AccessCode a WHERE a.student.student_id = ?1)",
			countQuery = "SELECT COUNT(n) FROM StudentPushNotification n WHERE n.student_id IN (?1, 0) AND n.viewed = ?2"
			+ " AND n.createdAt >= (SELECT a.createdDate FROM AccessCode a WHERE a.student.student_id = ?1)")
	Page<StudentPushNotification> findByGreaterThanEqualToStudentApproveDateAndStudentIdAndViewed(long studentId, boolean viewed, Pageable pageable);

	/**
	 * This counts what the viewed query above would list across all its pages, under the same date
	 * rule.
	 */
	@Query(value = "SELECT COUNT(n) FROM StudentPushNotification n WHERE n.student_id IN (?1, 0) AND n.viewed = ?2"
			+ " AND n.createdAt >= (SELECT a.createdDate FROM AccessCode a WHERE a.student.student_id = ?1)")
	long getCountOfGreaterThanEqualToStudentApproveDateAndStudentIdAndViewed(long studentId, boolean viewed);

	/**
	 * The student's newest notification on or after the approve date, or null when there is none.
	 */
	@Query(value = "SELECT n.* FROM student_push_notification n WHERE n.student_id IN (?1, 0)"
			+ " AND n.created_at >= (SELECT a.created_date FROM access_code a WHERE a.student_id = ?1)"
			+ " ORDER BY n.created_at DESC, n.student_push_notification_id DESC LIMIT 1", nativeQuery = true)
	StudentPushNotification findTopFirstGreaterThanEqualToStudentApproveDateAndStudentId(long studentId);

	/**
	 * The student's newest notification of this type (the NotificationType's name), or null.
	 */
	@Query(value = "SELECT * FROM student_push_notification WHERE student_id = ?1 AND notification_type = ?2"
			+ " ORDER BY created_at DESC, student_push_notification_id DESC LIMIT 1", nativeQuery = true)
	StudentPushNotification findByStudentIdAndNotificationType(long studentId, String notificationType);

	/**
	 * Transactional itself, because it is called from a thread that has no transaction.
	 */
	@Modifying
	@Transactional
	@Query(value = "UPDATE StudentPushNotification n SET n.viewed = ?2 WHERE n.student_push_notification_id IN ?1")
	void updateViewedByStudentPushNotificationIds(List<Long> studentPushNotificationIds, boolean viewed);

	/**
	 * Returns the entity itself, or null when no row has this id.
	 */
	@Query(value = "SELECT * FROM student_push_notification WHERE student_push_notification_id = ?1", nativeQuery = true)
	StudentPushNotification findById(long id);

}
