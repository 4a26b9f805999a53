package com.fenvidor.focus.server.gender.repository;

import com.fenvidor.focus.server.gender.entity.Gender;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface GenderRepository extends JpaRepository<Gender, Long> {

	/**
	 * The gender with this English text (the database compares without regard to case), or null.
	 */
	Gender findByGender(String gender);

	/**
	 * gender_id breaks sort_index ties, so equal indexes still list in a fixed order.
	 */
	@Query(value = "SELECT * FROM gender ORDER BY sort_index, gender_id", nativeQuery = true)
	List<Gender> findAllOrderBySortIndex();

}
