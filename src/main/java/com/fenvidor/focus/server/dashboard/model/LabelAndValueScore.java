/*
 * A plain mutable bean. The no-argument constructor leaves xLabel null and both numbers at 0.0,
 * ready to be filled by setters or deserialization. The three-argument constructor sets every
 * field.
 */
package com.fenvidor.focus.server.dashboard.model;

/**
 * A graph point with a second value, the score; JSON properties "xLabel", "value", "score".
 */
public class LabelAndValueScore {

	private String xLabel;
	private double value;
	private double score;

	public LabelAndValueScore() {
	}

	public LabelAndValueScore(String xLabel, double value, double score) {
		this.xLabel = xLabel;
		this.value = value;
		this.score = score;
	}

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

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

}
