/*
 * Gives the service layer the configuration row through Spring Data JPA.
 */
package com.fenvidor.focus.server.configuration.repository;

import com.fenvidor.focus.server.configuration.entity.Configuration;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ConfigurationRepository extends JpaRepository<Configuration, Long> {

	/**
	 * With no ORDER BY, which row comes back is up to the database; an empty table gives null.
	 */
	@Query(value = "SELECT * FROM configuration LIMIT 1", nativeQuery = true)
	Configuration getConfiguration();

}
