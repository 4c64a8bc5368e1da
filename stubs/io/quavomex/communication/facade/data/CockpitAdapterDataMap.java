// Stand-in for the host framework's class: data entries by their id.
package io.quavomex.communication.facade.data;

import java.util.LinkedHashMap;

public class CockpitAdapterDataMap extends LinkedHashMap<String, CockpitAdapterDataEntry> {

    public CockpitAdapterDataEntry preparedataEntry(CockpitAdapterDataEntry entry, String id, String key, Object value) {
        if (entry == null) {
            entry = new CockpitAdapterDataEntry(id);
        }
        entry.put(key, value);
        return entry;
    }

    public void addDataEntry(CockpitAdapterDataEntry entry) {
        put(entry.getId(), entry);
    }
}
