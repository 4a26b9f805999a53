package com.fenvidor.focus.server.avatar.service;

import com.fenvidor.focus.server.avatar.entity.Avatar;
import com.fenvidor.focus.server.avatar.repository.AvatarRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AvatarServiceImpl implements AvatarService {

	@Autowired
	private AvatarRepository avatarRepository;

	@Override
	public Avatar getAvatarById(long avatar_id) {
		return avatarRepository.findById(avatar_id).orElse(null);
	}

}
