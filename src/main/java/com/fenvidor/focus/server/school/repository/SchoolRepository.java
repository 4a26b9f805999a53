/*
 * Spring Data repository for School rows. Most of its queries are native SQL that answer lists
 * ordered by school_id, so results come back in a stable order. The lookups by registration code
 * and by Clever id keep only the lowest school_id with LIMIT 1, so a duplicated value never raises
 * a non-unique result error. The two paged queries are JPQL, so their Pageable sorts name entity
 * properties.
 */
package com.fenvidor.focus.server.school.repository;

import com.fenvidor.focus.server.school.entity.School;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface SchoolRepository extends JpaRepository<School, Long> {

	/**
	 * Answers null when no school has the id.
	 */
	@Query(value = "SELECT * FROM school WHERE school_id = ?1", nativeQuery = true)
	School findBySchoolId(long schoolId);

	@Query(value = "SELECT * FROM school WHERE account_id = ?1 ORDER BY school_id ASC", nativeQuery = true)
	List<School> findByAccountId(long accountId);

	/**
	 * An empty id matches no school.
	 */
	@Query(value = "SELECT * FROM school WHERE clever_id = ?1 AND clever_id <> '' ORDER BY school_id ASC LIMIT 1", nativeQuery = true)
	School findByCleverSchoolId(String cleverId);

	/**
	 * Matches any school whose name contains the text, since Spring Data wraps the parameter in
	 * the % signs; "Oak" matches "Red Oak School", and an empty name matches every school.
	 */
	@Query(value = "SELECT s FROM School s WHERE s.school_name LIKE %?1%")
	Page<School> findBySchoolName(String schoolName, Pageable pageable);

	@Query(value = "SELECT s FROM School s")
	Page<School> findAllSchools(Pageable pageable);

	/**
	 * A district_id of 0 answers the schools that belong to no district.
	 */
	@Query(value = "SELECT * FROM school WHERE district_id = ?1 ORDER BY school_id ASC", nativeQuery = true)
	List<School> findByDistrictId(long districtId);

	@Query(value = "SELECT * FROM school WHERE registration_code = ?1 ORDER BY school_id ASC LIMIT 1", nativeQuery = true)
	School findByRegistrationCode(String registrationCode);

	@Query(value = "SELECT * FROM school ORDER BY school_id ASC", nativeQuery = true)
	List<School> findAllSchoolsOrderBySchoolIdASC();

	/**
	 * The schools linked to Clever (a non-empty clever_id).
	 */
	@Query(value = "SELECT * FROM school WHERE clever_id IS NOT NULL AND clever_id <> '' ORDER BY school_id ASC", nativeQuery = true)
	List<School> findAllWithCleverIdOrderBySchoolIdASC();

}
