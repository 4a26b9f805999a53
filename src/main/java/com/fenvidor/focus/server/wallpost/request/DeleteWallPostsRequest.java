/*
 * Carries the ids of several wall posts to delete in one request.
 */
package com.fenvidor.focus.server.wallpost.request;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DeleteWallPostsRequest {
	/**
	 * Being a Set, an id sent twice is kept only once.
	 */
	private Set<Long> wall_post_ids;
}
