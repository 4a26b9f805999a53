package com.fenvidor.focus.server.wallpostimage.repository;

import com.fenvidor.focus.server.wallpostimage.dto.WallPostImageDTO;

/**
 * The wall_post_image table through JDBC (WallPostImageRepositoryImpl).
 */
public interface WallPostImageRepository {

	/**
	 * The picture with this id, or null.
	 */
	WallPostImageDTO findById(long wall_post_image_id);

}
