package com.fenvidor.focus.server.standard.repository;

import com.fenvidor.focus.server.standard.entity.Standard;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface StandardJPARepository extends JpaRepository<Standard, Long> {

	@Query(value = "SELECT * FROM standard WHERE standard_id = ?1", nativeQuery = true)
	Standard findByStandardId(long standardId);

	@Query(value = "SELECT standard_id FROM standard WHERE grade_id IN (?1) ORDER BY standard_id", nativeQuery = true)
	List<Long> findStandardIdsByGradeIds(List<Long> gradeIds);

}
