package com.fenvidor.focus.server.dashboard.model;

/**
 * One point of a graph: its label on the x axis and its value. The getter is written by hand so
 * that the JSON property is "xLabel".
 */
public class LabelAndValue {

	private String xLabel;
	private double value;

	public LabelAndValue() {
	}

	public LabelAndValue(String xLabel, double value) {
		this.xLabel = xLabel;
		this.value = value;
	}

	/**
	 * Named getxLabel, not getXLabel: Jackson would turn getXLabel into the property "xlabel".
	 */
	public String getxLabel() {
		return xLabel;
	}

	public void setxLabel(String xLabel) {
		this.xLabel = xLabel;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

}
