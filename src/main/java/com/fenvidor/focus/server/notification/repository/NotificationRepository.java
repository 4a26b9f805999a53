package com.fenvidor.focus.server.notification.repository;

import com.fenvidor.focus.server.notification.entity.Notification;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * The JPQL query names the attribute notification_id as the entity spells it, so renaming that
 * field breaks this query.
 */
@Repository
public interface NotificationRepository extends JpaRepository<Notification, Long> {

	/**
	 * The notification itself, or null; callers pass a primitive long to reach this overload
	 * rather than the inherited findById(Long) that returns an Optional.
	 */
	@Query("SELECT n FROM Notification n WHERE n.notification_id = ?1")
	Notification findById(long id);

}
