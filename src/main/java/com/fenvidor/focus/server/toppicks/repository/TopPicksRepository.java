/*
 * Gives Spring Data JPA's standard reads and writes of TopPicks rows keyed by top_picks_id, with
 * no queries of its own.
 */
package com.fenvidor.focus.server.toppicks.repository;

import com.fenvidor.focus.server.toppicks.entity.TopPicks;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TopPicksRepository extends JpaRepository<TopPicks, Long> {

}
