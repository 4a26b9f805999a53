/*
 * Loads avatars through the JPA repository, either returning null for an unknown id or refusing it
 * with 404 and a localized message.
 */
package com.fenvidor.focus.server.avatar.service;

import com.fenvidor.focus.server.avatar.entity.Avatar;
import com.fenvidor.focus.server.avatar.repository.AvatarRepository;
import com.fenvidor.focus.server.message.service.MessageService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
public class AvatarServiceImpl implements AvatarService {

	@Autowired
	private AvatarRepository avatarRepository;

	@Autowired
	private MessageService messageService;

	@Override
	public Avatar getAvatarById(long avatar_id) {
		// Uses the inherited findById rather than the native findByAvatarId query, and unwraps the
		// Optional to null.
		return avatarRepository.findById(avatar_id).orElse(null);
	}

	@Override
	public Avatar isValidAvatar(long avatar_id) {
		Avatar avatar = getAvatarById(avatar_id);
		if (avatar == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.avatar.is.not.found"));
		}
		return avatar;
	}

}
