/*
 * Spring Data repository for OrganizationAdmin rows, with one native lookup of an account's admin
 * rows of one type.
 */
package com.fenvidor.focus.server.organizationadmin.repository;

import com.fenvidor.focus.server.organizationadmin.entity.OrganizationAdmin;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface OrganizationAdminRepository extends JpaRepository<OrganizationAdmin, Long> {

	/**
	 * The type column holds the enum's name (EnumType.STRING), so callers pass name() as text;
	 * rows come oldest id first.
	 */
	@Query(value = "SELECT * FROM organization_admin WHERE organization_type = ?1 AND account_id = ?2 "
			+ "ORDER BY organization_admin_id ASC", nativeQuery = true)
	List<OrganizationAdmin> findByOrganizationTypeAndAccountId(String organizationType, long accountId);

}
