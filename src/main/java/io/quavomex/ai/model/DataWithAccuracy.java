/*
 * Holds a string value with the accuracy given to it; there are no setters, so both stay as the
 * constructor set them.
 */
package io.quavomex.ai.model;

public class DataWithAccuracy {

	private String data;

	private double accuracy;

	public DataWithAccuracy(String data, double accuracy) {
		this.data = data;
		this.accuracy = accuracy;
	}

	public String getData() {
		return data;
	}

	public double getAccuracy() {
		return accuracy;
	}

}
