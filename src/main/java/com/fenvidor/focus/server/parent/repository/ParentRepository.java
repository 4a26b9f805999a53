package com.fenvidor.focus.server.parent.repository;

import com.fenvidor.focus.server.parent.entity.Parent;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ParentRepository extends JpaRepository<Parent, Long> {

}
