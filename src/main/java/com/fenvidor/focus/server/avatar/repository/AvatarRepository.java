package com.fenvidor.focus.server.avatar.repository;

import com.fenvidor.focus.server.avatar.entity.Avatar;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AvatarRepository extends JpaRepository<Avatar, Long> {

}
