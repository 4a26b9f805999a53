/*
 * Native SQL lookups of access_code rows by student or by code digits, used to find a student's
 * code and to check that freshly drawn digits are free.
 */
package com.fenvidor.focus.server.accesscode.repository;

import com.fenvidor.focus.server.accesscode.entity.AccessCode;
import com.fenvidor.focus.server.accesscode.view.AccessCodeView;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface AccessCodeRepository extends JpaRepository<AccessCode, Long> {

	/**
	 * Null when the student has no row, while two rows for one student make this single-result
	 * query fail.
	 */
	@Query(value = "SELECT * FROM access_code WHERE student_id = ?1", nativeQuery = true)
	AccessCode findByStudentId(long studentId);

	/**
	 * Codes are not unique across students; the lowest id wins when two rows share a code.
	 */
	@Query(value = "SELECT * FROM access_code WHERE access_code = ?1 ORDER BY access_code_id ASC LIMIT 1", nativeQuery = true)
	AccessCode findByAccessCode(String accessCode);

	/**
	 * Selects just the status column, which the projection's getStatus reads by name.
	 */
	@Query(value = "SELECT status FROM access_code WHERE student_id = ?1", nativeQuery = true)
	AccessCodeView findAccessCodeViewByStudentId(long studentId);

}
