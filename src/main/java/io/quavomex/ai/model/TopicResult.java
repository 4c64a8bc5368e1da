package io.quavomex.ai.model;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * The result for one source entry: its parts are kept as in a PdfExtractResultEntry,
 * its uuid by the name of the source it comes from.
 */
public class TopicResult {

	private Map<String, DataWithAccuracy> uuid;

	private PdfExtractResultEntry entry;

	public TopicResult(String sourceName, DataWithAccuracy uuid) {
		this.uuid = Maps.newHashMap();
		this.uuid.put(sourceName, uuid);
		entry = new PdfExtractResultEntry(uuid);
	}

	public Map<String, DataWithAccuracy> getUuid() {
		return uuid;
	}

	public Map<String, List<MapDataWithAccuracy>> getResult() {
		return entry.getResult();
	}

	public void addPartResult(String topic, MapDataWithAccuracy partResult) {
		entry.addPartResult(topic, partResult);
	}

}
