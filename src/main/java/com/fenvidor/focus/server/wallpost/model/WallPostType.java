package com.fenvidor.focus.server.wallpost.model;

/**
 * What a wall post shows: POST a student's or instructor's own text and pictures, RESOURCE_LIBRARY a
 * post of the resource library (wall_post.post_id), STREAK a streak of the streak table
 * (wall_post.streak_id), BADGE a badge. Stored by constant name in wall_post.wall_post_type.
 */
public enum WallPostType {
	/**
	 * Stored by name, so constants can be reordered freely but not renamed without updating rows.
	 */
	POST,
	BADGE,
	RESOURCE_LIBRARY,
	STREAK
}
