package com.fenvidor.focus.server.wallpost.view;

import java.util.Date;

/**
 * A wall_post row as WallPostRepository's listing queries select it (is_active and is_deleted
 * under the aliases isActive and isDeleted).
 */
public interface WallPostView {

	long getWall_post_id();

	long getStudent_id();

	long getInstructor_id();

	long getPost_id();

	long getStreak_id();

	String getText();

	String getType();

	String getTitle();

	String getTitle_es();

	String getDescription();

	String getDescription_es();

	String getImage();

	String getWow_message();

	String getWow_message_es();

	String getWall_post_type();

	/**
	 * Read from the isActive alias in SELECT_VIEW. Without the alias, this getter would find no
	 * column. getIsDeleted depends on its alias the same way.
	 */
	boolean getIsActive();

	boolean getIsDeleted();

	long getLikes();

	long getViews();

	Date getApproved_date();

	Date getDeleted_date();

	Date getCreated_at();

}
