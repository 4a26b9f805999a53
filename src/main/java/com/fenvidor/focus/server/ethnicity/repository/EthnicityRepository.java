package com.fenvidor.focus.server.ethnicity.repository;

import com.fenvidor.focus.server.ethnicity.entity.Ethnicity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * Ethnicity choices: findByEthnicity matches the English text, and the list query gives a fixed
 * display order.
 */
public interface EthnicityRepository extends JpaRepository<Ethnicity, Long> {

	/**
	 * The ethnicity with this English text (the database compares without regard to case), or null.
	 */
	Ethnicity findByEthnicity(String ethnicity);

	/**
	 * Rows with the same sort_index fall back to ethnicity_id, so the order stays fixed.
	 */
	@Query(value = "SELECT * FROM ethnicity ORDER BY sort_index, ethnicity_id", nativeQuery = true)
	List<Ethnicity> findAllOrderBySortIndex();

}
