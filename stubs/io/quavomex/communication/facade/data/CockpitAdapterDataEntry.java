// Stand-in for the host framework's class: one data entry, a map of key to value kept under an id.
package io.quavomex.communication.facade.data;

import java.util.LinkedHashMap;

public class CockpitAdapterDataEntry extends LinkedHashMap<String, Object> {
    private String id;

    public CockpitAdapterDataEntry() {
    }

    public CockpitAdapterDataEntry(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getAsString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}
