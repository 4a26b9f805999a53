package com.fenvidor.focus.server.responsibledecisionmaking.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * id is the id of a skill update.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetCategoryAndScoreByIdAndScoreRequest {
	private long id;
	/**
	 * The client sends the score with the id; both go to the service.
	 */
	private double score;
}
