package com.fenvidor.focus.server.school.wrapper;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SchoolSettingsWrapper {
	private boolean enable_journal;
	private boolean enable_wow;
	/**
	 * True when the school already has a Clever id.
	 */
	private boolean should_update_clever_id;
	/**
	 * Keeps the enable_ prefix, unlike School's auto_approve_wall_posts.
	 */
	private boolean enable_auto_approve_wall_posts;
}
