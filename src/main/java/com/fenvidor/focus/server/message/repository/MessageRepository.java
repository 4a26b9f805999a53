/*
 * Spring Data repository for Message; its one custom query reads a single row of the message
 * table.
 */
package com.fenvidor.focus.server.message.repository;

import com.fenvidor.focus.server.message.entity.Message;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface MessageRepository extends JpaRepository<Message, Long> {

	/**
	 * With no ORDER BY, the row returned is fixed only while the table holds exactly one row.
	 */
	@Query(value = "SELECT * FROM message LIMIT 1", nativeQuery = true)
	Message getMessage();

}
