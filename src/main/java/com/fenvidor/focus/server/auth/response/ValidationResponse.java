package com.fenvidor.focus.server.auth.response;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Whether a user or organization may use the app. When not valid, message says why. The from...
 * flags tell which kind of record the answer comes from; deleted, active, subscriptionActive,
 * onTrial and renewalDate describe that organization.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ValidationResponse {
	private boolean valid;
	private String message;
	private boolean fromSchool;
	private boolean fromDistrict;
	private boolean fromParent;
	private boolean fromCorporate;
	private boolean deleted;
	private boolean active;
	private boolean subscriptionActive;
	private boolean onTrial;
	private Date renewalDate;

	/**
	 * Sets only valid; every other flag stays false, and message and renewalDate stay null.
	 */
	public ValidationResponse(boolean valid) {
		this.valid = valid;
	}

	/**
	 * Sets valid and message only; the from... flags and the organization details stay false or
	 * null.
	 */
	public ValidationResponse(boolean valid, String message) {
		this.valid = valid;
		this.message = message;
	}
}
