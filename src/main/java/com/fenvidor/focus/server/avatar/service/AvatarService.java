package com.fenvidor.focus.server.avatar.service;

import com.fenvidor.focus.server.avatar.entity.Avatar;

/**
 * One lookup answers null for optional use; the other throws where the avatar must exist.
 */
public interface AvatarService {

	/**
	 * The avatar, or null.
	 */
	Avatar getAvatarById(long avatar_id);

	/**
	 * The avatar; an unknown one is refused with 404.
	 */
	Avatar isValidAvatar(long avatar_id);

}
