/*
 * Spring Data repository for categories, adding one native query that follows a data set's
 * category_id to its category row.
 */
package com.fenvidor.focus.server.category.repository;

import com.fenvidor.focus.server.category.entity.Category;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface CategoryRepository extends JpaRepository<Category, Long> {

	/**
	 * Null when the data set is unknown or names no category.
	 */
	@Query(value = "SELECT c.* FROM category c JOIN data_set d ON d.category_id = c.category_id WHERE d.data_set_id = ?1", nativeQuery = true)
	Category findByDataSetId(long dataSetId);

}
