package com.fenvidor.focus.server.wallpost.request;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The active posts created at fromDate or later are scanned.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetWallPostsWithBadWordsRequest {
	/**
	 * Passed to WallPostRepository.findAllActive(Date), which returns the newest posts first.
	 */
	private Date fromDate;
}
