/*
 * Spring Data JPA repository for Quote entities keyed by their long id, with only the inherited
 * query, save and paging methods.
 */
package com.fenvidor.focus.server.quote.repository;

import com.fenvidor.focus.server.quote.entity.Quote;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface QuoteRepository extends JpaRepository<Quote, Long> {

}
