package com.fenvidor.focus.server.dataset.model;

/**
 * The four parts of a relationship-skills update, in the order its ids and texts are stored.
 */
public enum AssessmentChildCategory {
	/**
	 * values() follows this order, so reordering changes the order of the label map.
	 */
	COMMUNICATION,
	WORKING_TOGETHER,
	ASK_FOR_HELP,
	PEER_PRESSURE
}
