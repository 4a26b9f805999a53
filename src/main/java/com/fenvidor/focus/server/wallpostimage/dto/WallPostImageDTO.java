package com.fenvidor.focus.server.wallpostimage.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A picture students can attach to a wall post; url_es is the Spanish one (may be empty).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WallPostImageDTO {
	private long wall_post_image_id;
	private String url;
	/**
	 * Copied with getString, so this is null when the column is null.
	 */
	private String url_es;
}
