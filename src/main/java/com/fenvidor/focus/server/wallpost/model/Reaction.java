package com.fenvidor.focus.server.wallpost.model;

/**
 * The reactions a student can give a WOW post; requests name them by these constant names.
 */
public enum Reaction {
	/**
	 * Stored by constant name in wall_post_reaction.reaction, so renaming a constant breaks
	 * existing rows.
	 */
	STAR,
	EXCITED,
	LAUGHTER,
	THUMBS_UP,
	CELEBRATION
}
