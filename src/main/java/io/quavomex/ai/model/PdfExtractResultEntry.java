/*
 * Groups accuracy-tagged map data by topic for one entry identified by a uuid value; addPartResult
 * appends each part to its topic's list.
 */
package io.quavomex.ai.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public class PdfExtractResultEntry {

	private DataWithAccuracy uuid;

	/**
	 * Each topic maps to its parts in the order they were added.
	 */
	private Map<String, List<MapDataWithAccuracy>> result;

	public PdfExtractResultEntry() {
		result = Maps.newHashMap();
	}

	public PdfExtractResultEntry(DataWithAccuracy uuid) {
		this.uuid = uuid;
		result = Maps.newHashMap();
	}

	public DataWithAccuracy getUuid() {
		return uuid;
	}

	public void setUuid(DataWithAccuracy uuid) {
		this.uuid = uuid;
	}

	public Map<String, List<MapDataWithAccuracy>> getResult() {
		return result;
	}

	public void setResult(Map<String, List<MapDataWithAccuracy>> result) {
		this.result = result;
	}

	public void addPartResult(String topic, MapDataWithAccuracy partResult) {
		// setResult may have stored null, so the map is recreated first.
		if (this.result == null) {
			result = Maps.newHashMap();
		}
		List<MapDataWithAccuracy> topicResult;
		// A repeated topic appends to its existing list instead of replacing it.
		if (this.result.containsKey(topic)) {
			topicResult = this.result.get(topic);
		} else {
			topicResult = Lists.newArrayList();
			this.result.put(topic, topicResult);
		}
		topicResult.add(partResult);
	}

}
