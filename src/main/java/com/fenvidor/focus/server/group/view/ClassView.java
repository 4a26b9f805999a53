package com.fenvidor.focus.server.group.view;

/**
 * Projection over the class table's class_id and class_name columns.
 */
public interface ClassView {

	/**
	 * Getter names must match the query's column aliases for Spring Data to bind them.
	 */
	Long getClass_id();

	String getClass_name();

}
