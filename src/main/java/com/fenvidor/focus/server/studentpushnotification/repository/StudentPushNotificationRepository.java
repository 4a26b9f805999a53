package com.fenvidor.focus.server.studentpushnotification.repository;

import com.fenvidor.focus.server.studentpushnotification.entity.StudentPushNotification;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * The "student approve date" is the created date of the student's access code: notifications
 * older than it are not shown, and a student without an access code sees none. The paged
 * queries are JPQL, so a Sort names entity properties (createdAt, student_push_notification_id,
 * viewed).
 */
@Repository
public interface StudentPushNotificationRepository extends JpaRepository<StudentPushNotification, Long> {

	@Query(value = "SELECT n FROM StudentPushNotification n WHERE n.student_id = ?1"
			+ " AND n.createdAt >= (SELECT a.createdDate FROM AccessCode a WHERE a.student.student_id = ?1)",
			countQuery = "SELECT COUNT(n) FROM StudentPushNotification n WHERE n.student_id = ?1"
			+ " AND n.createdAt >= (SELECT a.createdDate FROM AccessCode a WHERE a.student.student_id = ?1)")
	Page<StudentPushNotification> findByGreaterThanEqualToStudentApproveDateAndStudentId(long studentId, Pageable pageable);

	@Query(value = "SELECT n FROM StudentPushNotification n WHERE n.student_id = ?1 AND n.viewed = ?2"
			+ " AND n.createdAt >= (SELECT a.createdDate FROM AccessCode a WHERE a.student.student_id = ?1)",
			countQuery = "SELECT COUNT(n) FROM StudentPushNotification n WHERE n.student_id = ?1 AND n.viewed = ?2"
			+ " AND n.createdAt >= (SELECT a.createdDate FROM AccessCode a WHERE a.student.student_id = ?1)")
	Page<StudentPushNotification> findByGreaterThanEqualToStudentApproveDateAndStudentIdAndViewed(long studentId, boolean viewed, Pageable pageable);

	@Query(value = "SELECT COUNT(n) FROM StudentPushNotification n WHERE n.student_id = ?1 AND n.viewed = ?2"
			+ " AND n.createdAt >= (SELECT a.createdDate FROM AccessCode a WHERE a.student.student_id = ?1)")
	long getCountOfGreaterThanEqualToStudentApproveDateAndStudentIdAndViewed(long studentId, boolean viewed);

	/**
	 * Returns the entity itself, or null when no row has this id.
	 */
	@Query(value = "SELECT * FROM student_push_notification WHERE student_push_notification_id = ?1", nativeQuery = true)
	StudentPushNotification findById(long id);

}
