package com.fenvidor.focus.server.wallpostrestriction.service;

import com.fenvidor.focus.server.wallpostreaction.response.IsBlockedResponse;
import com.fenvidor.focus.server.wallpostrestriction.dto.WallPostRestrictionDTO;

/**
 * Keeps students who keep posting unacceptable content off the WOW wall for a while: each
 * unacceptable post raises the student's count, and at WallPostRestrictionServiceImpl.MAX_COUNT
 * the student is blocked for WallPostRestrictionServiceImpl.BLOCKED_DAYS days and the count starts
 * again from 0.
 */
public interface WallPostRestrictionService {

	/**
	 * Whether the student is blocked now, with the student's restriction (null when the student has
	 * none yet).
	 */
	IsBlockedResponse isBlocked(long student_id);

	/**
	 * Counts one more unacceptable post of the student, blocking the student when the count reaches
	 * the limit. Returns the stored restriction.
	 */
	WallPostRestrictionDTO incrementCount(long student_id);

}
