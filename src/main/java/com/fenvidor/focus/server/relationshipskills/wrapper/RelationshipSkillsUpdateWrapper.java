package com.fenvidor.focus.server.relationshipskills.wrapper;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One relationship-skills update in a student's log, one entry for each of its four parts.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RelationshipSkillsUpdateWrapper {
	private long relationship_skills_update_id;
	private long student_id;
	private RelationshipSkillsUpdateDataSetWrapper communication;
	private RelationshipSkillsUpdateDataSetWrapper working_together;
	/**
	 * The field is named asking_for_help while the part is ASK_FOR_HELP. The JSON key follows the
	 * field name.
	 */
	private RelationshipSkillsUpdateDataSetWrapper asking_for_help;
	private RelationshipSkillsUpdateDataSetWrapper peer_pressure;
	private Date createdAt;
}
