/*
 * Carries the arguments of WallPostService.syncWallPostRequests: the student whose open review
 * requests are handed to this instructor and parent.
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
public class SyncByStudentIdRequest {
	private long student_id;
	private long instructor_id;
	/**
	 * 0 means no parent, as in WallPostRequest.
	 */
	private long parent_id;
}
