/*
 * Gives Spring Data JPA's standard reads and writes of Survey rows keyed by survey_id, with no
 * queries of its own.
 */
package com.fenvidor.focus.server.survey.repository;

import com.fenvidor.focus.server.survey.entity.Survey;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SurveyRepository extends JpaRepository<Survey, Long> {
}
