package com.fenvidor.focus.server.school.repository;

import com.fenvidor.focus.server.school.entity.School;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface SchoolRepository extends JpaRepository<School, Long> {

	@Query(value = "SELECT * FROM school WHERE school_id = ?1", nativeQuery = true)
	School findBySchoolId(long schoolId);

	@Query(value = "SELECT * FROM school WHERE account_id = ?1 ORDER BY school_id ASC", nativeQuery = true)
	List<School> findByAccountId(long accountId);

}
