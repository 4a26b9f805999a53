package com.fenvidor.focus.server.wallpostreaction.response;

import com.fenvidor.focus.server.wallpostrestriction.dto.WallPostRestrictionDTO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Whether a student may not post on the WOW wall now; wallPostRestrictionDTO is the student's
 * restriction (blocked_until says until when), or null when the student has none.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class IsBlockedResponse {
	/**
	 * Decide on this flag. The restriction alone only says until when it runs.
	 */
	private boolean blocked;
	private WallPostRestrictionDTO wallPostRestrictionDTO;
}
