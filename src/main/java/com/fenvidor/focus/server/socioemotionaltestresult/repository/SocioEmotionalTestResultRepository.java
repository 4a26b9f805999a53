/*
 * Spring Data JPA access to social-emotional test results keyed by a Long id, plus one native
 * query that picks a student's latest result; when two results share the same created_at, the
 * higher id wins, so the pick does not depend on row order.
 */
package com.fenvidor.focus.server.socioemotionaltestresult.repository;

import com.fenvidor.focus.server.socioemotionaltestresult.entity.SocioEmotionalTestResult;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface SocioEmotionalTestResultRepository extends JpaRepository<SocioEmotionalTestResult, Long> {

	/**
	 * The student's most recent test result, or null when the student has none.
	 */
	@Query(value = "SELECT * FROM socio_emotional_test_result WHERE student_id = ?1 ORDER BY created_at DESC, socio_emotional_test_result_id DESC LIMIT 1", nativeQuery = true)
	SocioEmotionalTestResult getLastSubmitedSocioEmotionalTestByStudentId(Long student_id);

}
