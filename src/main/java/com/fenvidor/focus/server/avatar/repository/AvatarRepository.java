package com.fenvidor.focus.server.avatar.repository;

import com.fenvidor.focus.server.avatar.entity.Avatar;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * The query is native SQL, so the avatar table and column names must match the entity's mapping.
 */
@Repository
public interface AvatarRepository extends JpaRepository<Avatar, Long> {

	/**
	 * The avatar with this id, or null (also for a null id).
	 */
	@Query(value = "SELECT * FROM avatar WHERE avatar_id = ?1", nativeQuery = true)
	Avatar findByAvatarId(Long avatar_id);

}
