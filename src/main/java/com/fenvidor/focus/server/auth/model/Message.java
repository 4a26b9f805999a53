package com.fenvidor.focus.server.auth.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A short text answered to the caller, as JSON {"message": "..."}.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Message {
	/**
	 * Carries the text and count that CleverSyncController reports after a sync.
	 */
	private String message;
}
