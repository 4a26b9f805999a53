package com.fenvidor.focus.server.wallpost.response;

import com.fenvidor.focus.server.streak.dto.StreakDTO;
import com.fenvidor.focus.server.wallpost.entity.WallPost;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The wall post and the student's streak after the change (streak may be null).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CreateWallPostResponse {
	/**
	 * A student's new post starts with isActive false until a reviewer approves it.
	 */
	private WallPost wall_post;
	private StreakDTO streak;
}
