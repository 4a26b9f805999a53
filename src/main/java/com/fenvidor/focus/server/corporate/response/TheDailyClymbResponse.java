package com.fenvidor.focus.server.corporate.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The Daily Clymb of a corporate: of its youths (students whose parent belongs to the corporate),
 * how many reached the happiness altitude on the day (a mood update of a mood marked
 * happiness_altitude), and whether that is half of them or more (never with no youths).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TheDailyClymbResponse {
	private long corporate_id;
	private long number_of_youths;
	private long number_of_youths_reached_happiness_altitude;
	/**
	 * reached * 2 >= youths, so 3 of 6 gives true and 2 of 5 gives false. It is always false when
	 * number_of_youths is 0.
	 */
	private boolean halfOfTheClymbersHaveReachedHappinessAltitude;
}
