package io.quavomex.ai.model;

import java.util.Map;

public class TopicParserConfig {

	private Map<String, Double> minAccuracy;

	private Map<String, Integer> maxNrResults;

	/** A topic not named has no minimum. */
	public double getMinAccuracy(String topic) {
		if (minAccuracy == null || !minAccuracy.containsKey(topic)) {
			return 0;
		}
		return minAccuracy.get(topic);
	}

	/** A topic not named has no limit. */
	public int getMaxNrResults(String topic) {
		if (maxNrResults == null || !maxNrResults.containsKey(topic)) {
			return Integer.MAX_VALUE;
		}
		return maxNrResults.get(topic);
	}

}
