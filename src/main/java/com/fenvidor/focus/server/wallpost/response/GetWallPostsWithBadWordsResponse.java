/*
 * The result of a bad-word scan of active posts: the matching posts as WallPostView rows, and a
 * count.
 */
package com.fenvidor.focus.server.wallpost.response;

import com.fenvidor.focus.server.wallpost.view.WallPostView;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetWallPostsWithBadWordsResponse {
	private int count_of_active_wall_post_with_bad_words;
	/**
	 * The rows are listing-query views, not WallPost entities, so they carry no reaction data.
	 */
	private List<WallPostView> active_wall_post_with_bad_words;
}
