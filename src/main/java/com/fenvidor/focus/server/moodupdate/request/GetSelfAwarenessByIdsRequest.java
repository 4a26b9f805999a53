/*
 * Request body listing mood updates to fetch by id in a single call.
 */
package com.fenvidor.focus.server.moodupdate.request;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Self-awareness ids are mood_update_id values.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetSelfAwarenessByIdsRequest {
	/**
	 * A null list or an empty list is not checked here.
	 */
	private List<Long> self_awareness_ids;
}
