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

	@Modifying
	@Transactional
	@Query(value = "UPDATE parent SET new_notificaitons = ?2 WHERE parent_id IN (?1)", nativeQuery = true)
	void updateNewNotificationsByIds(List<Long> parent_ids, boolean new_notifications);

	/**
	 * An empty id matches no parent.
	 */
	@Query(value = "SELECT * FROM parent WHERE clever_id = ?1 AND clever_id <> '' ORDER BY parent_id ASC LIMIT 1", nativeQuery = true)
	Parent findByCleverId(String cleverId);

	@Query(value = "SELECT * FROM parent WHERE account_id = ?1 AND account_id > 0 ORDER BY parent_id ASC LIMIT 1", nativeQuery = true)
	Parent findByAccountId(long accountId);

	@Query(value = "SELECT * FROM parent WHERE registration_code = ?1 ORDER BY parent_id ASC LIMIT 1", nativeQuery = true)
	Parent findByRegistrationCode(String registrationCode);

}
