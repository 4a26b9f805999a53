package com.fenvidor.focus.server.dashboard.model;

import java.util.LinkedList;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One series of a graph: its name and its values, in the order of the graph's labels.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LabelAndData {
	private String label;
	/**
	 * The series' values in its own order; a series with no points has an empty list.
	 */
	private LinkedList<Double> data;
}
