package com.fenvidor.focus.server.freetrial.repository;

import com.fenvidor.focus.server.freetrial.entity.FreeTrial;

import java.util.Date;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * organizationType takes the enum's name(). The lookup breaks end-date ties by the larger id. The
 * count needs trial_end_date strictly after now, so a null end date never counts.
 */
@Repository
public interface FreeTrialRepository extends JpaRepository<FreeTrial, Long> {

	/**
	 * The organization's trial; with several rows, the one that ends last.
	 */
	@Query(value = "SELECT * FROM free_trial WHERE organization_type = ?1 AND organization_id = ?2 "
			+ "ORDER BY trial_end_date DESC, free_trial_id DESC LIMIT 1", nativeQuery = true)
	FreeTrial findByOrganizationTypeAndOrganizationId(String organizationType, long organizationId);

	/**
	 * Counts the organization's trials that are not deleted and end after the given moment.
	 */
	@Query(value = "SELECT COUNT(*) FROM free_trial WHERE organization_type = ?1 AND organization_id = ?2 "
			+ "AND deleted = FALSE AND trial_end_date > ?3", nativeQuery = true)
	long countActiveByOrganizationTypeAndOrganizationId(String organizationType, long organizationId, Date now);

}
