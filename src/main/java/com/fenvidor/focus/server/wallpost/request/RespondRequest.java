package com.fenvidor.focus.server.wallpost.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A reviewer's answer to a wall post request: response true approves the post, false rejects it.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RespondRequest {
	private long wall_post_request_id;
	/**
	 * A Boolean, so it is null when the field is missing from the request.
	 */
	private Boolean response;
}
