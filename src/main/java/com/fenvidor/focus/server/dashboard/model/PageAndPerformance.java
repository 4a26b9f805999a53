package com.fenvidor.focus.server.dashboard.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One row of the page performance graph, as the query returns it: the screen's names, its number
 * of visits, the total time and the average time of a visit.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PageAndPerformance {
	/**
	 * Typed Object to hold whatever the query returns in each column; readers convert the values
	 * themselves.
	 */
	private Object page_name;
	private Object page_name_es;
	private Object views;
	private Object time;
	private Object avg_time;
}
