/*
 * Carries the id of the one wall post that a single delete request refers to.
 */
package com.fenvidor.focus.server.wallpost.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DeleteWallPostRequest {
	private long wall_post_id;
}
