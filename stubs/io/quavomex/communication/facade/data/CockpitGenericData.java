// Stand-in for the host framework's class: the data of a response, a map of data entries.
package io.quavomex.communication.facade.data;

public class CockpitGenericData {
    private CockpitAdapterDataMap dataMap;

    public CockpitAdapterDataMap getDataMap() {
        return dataMap;
    }

    public void setDataMap(CockpitAdapterDataMap dataMap) {
        this.dataMap = dataMap;
    }
}
