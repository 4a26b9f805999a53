package com.fenvidor.focus.server.relationshipskills.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * text and text_es are the update's four answers joined with commas.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RelationshipSkillsUpdateDTO {
	private Long relationship_skills_update_id;
	private Long student_id;
	/**
	 * This field is primitive, unlike the two ids above, so a builder left without it gives 0.
	 */
	private long standard_id;
	private double score;
	private String text;
	private String text_es;
}
