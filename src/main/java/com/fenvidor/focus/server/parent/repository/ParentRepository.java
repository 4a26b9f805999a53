package com.fenvidor.focus.server.parent.repository;

import com.fenvidor.focus.server.parent.entity.Parent;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface ParentRepository extends JpaRepository<Parent, Long> {

	/**
	 * A bulk native update bypasses the persistence context, so Parent objects already loaded keep
	 * their old value.
	 */
	@Modifying
	@Transactional
	@Query(value = "UPDATE parent SET new_notificaitons = ?2 WHERE parent_id IN (?1)", nativeQuery = true)
	void updateNewNotificationsByIds(List<Long> parent_ids, boolean new_notifications);

	/**
	 * An empty id matches no parent.
	 */
	@Query(value = "SELECT * FROM parent WHERE clever_id = ?1 AND clever_id <> '' ORDER BY parent_id ASC LIMIT 1", nativeQuery = true)
	Parent findByCleverId(String cleverId);

	/**
	 * account_id > 0 keeps parents without a login (account_id 0) from matching a lookup for 0.
	 */
	@Query(value = "SELECT * FROM parent WHERE account_id = ?1 AND account_id > 0 ORDER BY parent_id ASC LIMIT 1", nativeQuery = true)
	Parent findByAccountId(long accountId);

	/**
	 * LIMIT 1 by lowest id means a duplicated code returns the oldest parent instead of failing on
	 * several results.
	 */
	@Query(value = "SELECT * FROM parent WHERE registration_code = ?1 ORDER BY parent_id ASC LIMIT 1", nativeQuery = true)
	Parent findByRegistrationCode(String registrationCode);

	/**
	 * Parents (not deleted) to whom the access code of a student (not archived) is linked while
	 * that code is still PENDING: the parent has not accepted the child's profile yet. Each parent
	 * once, by id.
	 */
	@Query(value = "SELECT p.* FROM parent p WHERE p.deleted = FALSE AND EXISTS (SELECT 1 FROM access_code ac "
			+ "JOIN student s ON s.student_id = ac.student_id WHERE ac.parent_id = p.parent_id AND ac.status = 'PENDING' "
			+ "AND s.archived = FALSE) ORDER BY p.parent_id ASC", nativeQuery = true)
	List<Parent> findAllWhoDidNotAcceptChildProfile();

	/**
	 * The parents (not deleted) who belong to the corporate, by id.
	 */
	@Query(value = "SELECT * FROM parent WHERE corporate_id = ?1 AND corporate_id > 0 AND deleted = FALSE ORDER BY parent_id ASC", nativeQuery = true)
	List<Parent> findByCorporateId(long corporateId);

}
