/*
 * Spring Data repository for Screen rows. Besides the inherited CRUD methods, it reads every
 * screen as a ScreenView projection whose getters match the selected column names.
 */
package com.fenvidor.focus.server.screen.repository;

import com.fenvidor.focus.server.screen.entity.Screen;
import com.fenvidor.focus.server.screen.view.ScreenView;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface ScreenRepository extends JpaRepository<Screen, Long> {

	/**
	 * Every screen, by id.
	 */
	@Query(value = "SELECT screen_id, name, name_es FROM screen ORDER BY screen_id", nativeQuery = true)
	List<ScreenView> getAllScreenList();

}
