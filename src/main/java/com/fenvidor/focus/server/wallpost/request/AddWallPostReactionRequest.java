package com.fenvidor.focus.server.wallpost.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The caller's reaction (a Reaction constant name) to a post; empty removes it.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AddWallPostReactionRequest {
	/**
	 * The post reacted to. The reacting student comes from the caller, not from this request.
	 */
	private long wall_post_id;
	private String reaction;
}
