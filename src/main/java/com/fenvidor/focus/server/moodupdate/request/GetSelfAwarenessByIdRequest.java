package com.fenvidor.focus.server.moodupdate.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A self-awareness id is the mood_update_id of a mood update.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetSelfAwarenessByIdRequest {
	/**
	 * A primitive long, so an absent id arrives as 0.
	 */
	private long self_awareness_id;
}
