package com.fenvidor.focus.server.dashboard.model;

import java.util.LinkedHashSet;
import java.util.LinkedList;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A graph of several series: the x-axis labels, each once in first-seen order, and the series.
 */
@Data
@NoArgsConstructor
public class LabelsAndDatasets {
	/**
	 * Initialized, never null after construction, so helpers can add at once. A set keeps each
	 * label once.
	 */
	private LinkedHashSet<String> labels = new LinkedHashSet<>();
	private LinkedList<LabelAndData> dataset = new LinkedList<>();
}
