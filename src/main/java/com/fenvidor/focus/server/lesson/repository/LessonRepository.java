/*
 * Spring Data JPA repository for Lesson. Besides the inherited CRUD methods, it adds a native-SQL
 * lookup by lesson_id that returns the entity directly.
 */
package com.fenvidor.focus.server.lesson.repository;

import com.fenvidor.focus.server.lesson.entity.Lesson;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface LessonRepository extends JpaRepository<Lesson, Long> {

	/**
	 * The lesson with this id, or null.
	 */
	@Query(value = "SELECT * FROM lesson WHERE lesson_id = ?1", nativeQuery = true)
	Lesson findByLessonId(long lesson_id);

}
