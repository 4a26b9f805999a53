package com.fenvidor.focus.server.socialawareness.wrapper;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One update in a student's log, with its data set's picture and color.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SocialAwarenessUpdateWrapper {
	private long social_awareness_update_id;
	private long student_id;
	private long data_set_id;
	private String text;
	private String text_es;
	/**
	 * image and color belong to the data set; the update table has neither column.
	 */
	private String image;
	private String color;
	private Date createdAt;
}
