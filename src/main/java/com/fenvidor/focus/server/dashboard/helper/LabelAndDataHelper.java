package com.fenvidor.focus.server.dashboard.helper;

import com.fenvidor.focus.server.dashboard.model.LabelAndData;
import com.fenvidor.focus.server.dashboard.model.LabelAndValue;
import com.fenvidor.focus.server.dashboard.model.LabelsAndDatasets;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DigitUtils;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Turns graph data keyed by series name into the labels-and-datasets form the dashboard draws.
 */
public class LabelAndDataHelper {

	/**
	 * LABELS and DATASET are the keys of getLabelsAndMultiDatasets' result; LABEL and DATA are the
	 * keys of each dataset item.
	 */
	private static final String LABELS = "labels";
	private static final String DATASET = "dataset";
	private static final String LABEL = "label";
	private static final String DATA = "data";

	/**
	 * One dataset per series (the map's keys, in order), holding the series' values rounded to two
	 * digits; the labels are the points' x labels, each once, in first-seen order.
	 */
	public static LabelsAndDatasets getLabelsAndDatasets(LinkedHashMap<String, List<LabelAndValue>> graphData) {
		LabelsAndDatasets labelsAndDatasets = new LabelsAndDatasets();
		LinkedList<LabelAndData> dataset = new LinkedList<LabelAndData>();

		for (String key : graphData.keySet()) {
			List<LabelAndValue> values = graphData.get(key);
			LinkedList<Double> data = new LinkedList<Double>();
			// A null or empty series still gets a dataset, with no data.
			if (AppUtils.isNotNullOrEmpty(values)) {

				for (int i = 0; i < values.size(); i++) {
					// labels is a set, so an x label shared by several series is kept once, at its
					// first position.
					labelsAndDatasets.getLabels().add(values.get(i).getxLabel());
					data.add(DigitUtils.formatDoubleInTwoDigit(Double.valueOf(values.get(i).getValue())));
				}
			}
			LabelAndData labelAndData = new LabelAndData(key, data);
			dataset.add(labelAndData);
		}

		labelsAndDatasets.setDataset(dataset);
		return labelsAndDatasets;

	}

	/**
	 * {labels, dataset}: the labels are the inner keys (for example moods), each once; each dataset
	 * is {label: outer key, data: [[first, second] value of each inner key]}.
	 */
	public static Object getLabelsAndMultiDatasets(LinkedHashMap<String, LinkedHashMap<String, LinkedList<Double>>> graphData) {
		LinkedHashSet<String> labels = new LinkedHashSet<String>();
		LinkedList<Object> dataset = new LinkedList<Object>();
		for (String demographic : graphData.keySet()) {
			LinkedList<LinkedList<Double>> data = new LinkedList<LinkedList<Double>>();
			for (String mood : graphData.get(demographic).keySet()) {
				// Moods from all demographics go into one label set. A demographic lacking a mood
				// has no entry for it, so its data can be shorter than labels.
				labels.add(mood);
				LinkedList<Double> countAndScores = new LinkedList<Double>();
				// Each inner list needs at least two values, or this throws
				// IndexOutOfBoundsException. Values after the second are dropped.
				countAndScores.add(graphData.get(demographic).get(mood).get(0));
				countAndScores.add(graphData.get(demographic).get(mood).get(1));
				data.add(countAndScores);
			}
			LinkedHashMap<Object, Object> datasetItem = new LinkedHashMap<Object, Object>();
			datasetItem.put(LABEL, demographic);
			datasetItem.put(DATA, data);
			dataset.add(datasetItem);
		}
		LinkedHashMap<Object, Object> labelsAndDatasets = new LinkedHashMap<Object, Object>();
		labelsAndDatasets.put(LABELS, labels);
		labelsAndDatasets.put(DATASET, dataset);
		return labelsAndDatasets;

	}

}
