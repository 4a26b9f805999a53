package com.fenvidor.focus.server.studentpushnotification.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A reaction on a student's WOW post. reaction is the name of a wallpost.model.Reaction constant,
 * text the post's text and format_text the reacting student's name.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WOWReactionNotification {
	private long student_id;
	private long account_id;
	private boolean demo;
	/**
	 * Kept as a String, so an unknown reaction name is not rejected when the body binds.
	 */
	private String reaction;
	private String text;
	private String format_text;
	private String language;
}
