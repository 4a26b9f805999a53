package com.fenvidor.focus.server.parent.request;

import java.time.ZonedDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The day The Daily Clymb is told for: the calendar day of today in today's zone.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TheDailyClymbRequest {
	/**
	 * Kept zoned so the day is taken in the caller's zone, not the server's.
	 */
	private ZonedDateTime today;
}
