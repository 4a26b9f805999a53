/*
 * One POST endpoint that looks up an avatar by the id in the request body and answers its id, name
 * and preview URL as an AvatarDTO. Cross-origin calls are allowed from one local origin.
 */
package com.fenvidor.focus.server.avatar.controller;

import com.fenvidor.focus.server.avatar.dto.AvatarDTO;
import com.fenvidor.focus.server.avatar.entity.Avatar;
import com.fenvidor.focus.server.avatar.request.GetByAvatarIdRequest;
import com.fenvidor.focus.server.avatar.service.AvatarService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * The endpoint AvatarClient calls.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/avatar")
public class AvatarController {

	@Autowired
	private AvatarService avatarService;

	/**
	 * An unknown avatar is answered with an empty body.
	 */
	@PostMapping("/get-by-id")
	public @ResponseBody ResponseEntity<AvatarDTO> getById(@RequestBody GetByAvatarIdRequest request) {
		// getAvatarById answers null for an unknown id instead of throwing, so an unknown avatar
		// still gets status 200.
		Avatar avatar = avatarService.getAvatarById(request.getAvatar_id());
		// Only these three fields are copied out, so the JPA entity itself is not serialized into
		// the response.
		AvatarDTO avatarDTO = avatar == null ? null : AvatarDTO.builder()
				.avatar_id(avatar.getAvatar_id())
				.avatar_name(avatar.getAvatar_name())
				.preview_url(avatar.getPreview_url())
				.build();
		return new ResponseEntity<>(avatarDTO, HttpStatus.OK);
	}

}
