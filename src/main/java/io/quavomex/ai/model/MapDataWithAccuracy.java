/*
 * Holds named attributes and an accuracy score that starts at 0.0; the rule methods write
 * attributes and raise the score in place.
 */
package io.quavomex.ai.model;

import com.google.common.collect.Maps;

import java.util.Map;

public class MapDataWithAccuracy {

	private Map<String, Object> data;

	private double accuracy;

	public MapDataWithAccuracy() {
		data = Maps.newHashMap();
	}

	/**
	 * Keeps the caller's map itself, so setDataAttribute writes into that map.
	 */
	public MapDataWithAccuracy(Map<String, Object> data) {
		this.data = data;
	}

	public Object getDataAttribute(String name) {
		return data.get(name);
	}

	public void setDataAttribute(String name, Object value) {
		data.put(name, value);
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

}
