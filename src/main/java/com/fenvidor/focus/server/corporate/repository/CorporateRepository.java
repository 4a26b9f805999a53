package com.fenvidor.focus.server.corporate.repository;

import com.fenvidor.focus.server.corporate.entity.Corporate;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface CorporateRepository extends JpaRepository<Corporate, Long> {

	/**
	 * A native update skips the persistence context, so a Corporate already loaded in the same
	 * transaction keeps its old values.
	 */
	@Modifying
	@Transactional
	@Query(value = "UPDATE corporate SET new_notificaitons = ?2 WHERE corporate_id = ?1", nativeQuery = true)
	void updateNewNotificationsById(long corporate_id, boolean new_notifications);

	/**
	 * Ascending by id, so lists of corporates come in a stable order.
	 */
	@Query(value = "SELECT * FROM corporate ORDER BY corporate_id ASC", nativeQuery = true)
	List<Corporate> findAllOrderByCorporateIdASC();

	/**
	 * Students whose parent belongs to the corporate.
	 */
	@Query(value = "SELECT COUNT(*) FROM student s JOIN parent p ON s.parent_id = p.parent_id WHERE p.corporate_id = ?1", nativeQuery = true)
	long getStudentsCountByCorporateId(long corporate_id);

	/**
	 * Students whose parent belongs to the corporate and who made at least one mood update of a
	 * mood marked happiness_altitude from fromDate (included) to toDate (excluded).
	 */
	@Query(value = "SELECT COUNT(DISTINCT s.student_id) FROM student s JOIN parent p ON s.parent_id = p.parent_id "
			+ "JOIN mood_update mu ON mu.student_id = s.student_id JOIN mood m ON m.mood_id = mu.mood_id "
			+ "WHERE p.corporate_id = ?1 AND m.happiness_altitude = TRUE AND mu.created_at >= ?2 AND mu.created_at < ?3", nativeQuery = true)
	long getStudentsCountReachedHappinessAltitudeByCorporateId(long corporate_id, Date fromDate, Date toDate);

}
