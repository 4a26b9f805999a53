/*
 * Spring Data JPA repository for standards; its native single-row queries give null when no row
 * matches, and id lists come sorted by standard_id.
 */
package com.fenvidor.focus.server.standard.repository;

import com.fenvidor.focus.server.standard.entity.Standard;
import com.fenvidor.focus.server.standard.view.StandardView;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface StandardJPARepository extends JpaRepository<Standard, Long> {

	@Query(value = "SELECT * FROM standard WHERE standard_id = ?1", nativeQuery = true)
	Standard findByStandardId(long standardId);

	/**
	 * Callers pass fixed grade-id lists, for example [3, 4], which yields the ids of every
	 * standard in either grade.
	 */
	@Query(value = "SELECT standard_id FROM standard WHERE grade_id IN (?1) ORDER BY standard_id", nativeQuery = true)
	List<Long> findStandardIdsByGradeIds(List<Long> gradeIds);

	@Query(value = "SELECT standard_id, standard_name, grade_id FROM standard WHERE standard_id = ?1", nativeQuery = true)
	StandardView findStandardViewByStandardId(long standardId);

	/**
	 * Names are not assumed unique here: among duplicates the lowest standard_id is returned.
	 */
	@Query(value = "SELECT * FROM standard WHERE standard_name = ?1 ORDER BY standard_id ASC LIMIT 1", nativeQuery = true)
	Standard findByStandardName(String standardName);

}
