package com.fenvidor.focus.server.wallpostreaction.view;

/**
 * A reaction to a wall post: the Reaction constant name and the student who gave it.
 */
public interface WallPostReactionView {

	String getReaction();

	/**
	 * Filled from the student_id column that the query selects by that name.
	 */
	long getStudent_id();

}
