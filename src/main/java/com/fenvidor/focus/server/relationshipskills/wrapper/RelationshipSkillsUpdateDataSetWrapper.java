package com.fenvidor.focus.server.relationshipskills.wrapper;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One part of a relationship-skills update in a student's log.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RelationshipSkillsUpdateDataSetWrapper {
	private long data_set_id;
	/**
	 * color and image are not columns of the stored update, which holds only ids and texts.
	 */
	private String color;
	private String image;
	private String text;
	private String text_es;
}
