package com.fenvidor.focus.server.grade.repository;

import com.fenvidor.focus.server.grade.entity.Grade;
import com.fenvidor.focus.server.grade.view.GradeView;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface GradeRepository extends JpaRepository<Grade, Long> {

	/**
	 * The selected column names must equal GradeView's getter names, or the projection's values
	 * stay null.
	 */
	@Query(value = "SELECT grade_id, grade_name, grade_name_es FROM grade ORDER BY grade_id", nativeQuery = true)
	List<GradeView> getGradesOrderByGradeId();

	/**
	 * The grade with this id, or null.
	 */
	@Query(value = "SELECT grade_id, grade_name, grade_name_es FROM grade WHERE grade_id = ?1", nativeQuery = true)
	GradeView findByGradeId(Long grade_id);

	/**
	 * The first grade (by id) with this English name, or null.
	 */
	@Query(value = "SELECT grade_id, grade_name, grade_name_es FROM grade WHERE grade_name = ?1 ORDER BY grade_id LIMIT 1", nativeQuery = true)
	GradeView findByGradeName(String grade_name);

}
