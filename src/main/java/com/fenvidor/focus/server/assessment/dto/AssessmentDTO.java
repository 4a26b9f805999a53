package com.fenvidor.focus.server.assessment.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An assessment and the mood update (self_awareness_id = mood_update_id) it was made with.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AssessmentDTO {
	/**
	 * Both ids are primitive longs: rs.getLong reads a NULL column as 0, and an unset builder
	 * field also stays 0.
	 */
	private long assessment_id;
	private long self_awareness_id;
}
