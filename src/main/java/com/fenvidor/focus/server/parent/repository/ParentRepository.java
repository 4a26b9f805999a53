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

}
