package com.fenvidor.focus.server.dashboard.model;

/**
 * The period by which dashboard graphs group their rows; see DateUtils.getToDateByTimeLine for the
 * window each one covers.
 */
public enum TimeLine {
	/**
	 * Read from request JSON by name.
	 */
	DAILY, WEEKLY, MONTHLY, YEARLY
}
