// Stand-in for the host framework's class: the event that the Cockpit hands a listener, read by Gson.
package io.quavomex.adapter.facade.model.manager;

import java.util.List;
import java.util.Map;

public class CockpitListenerEvent {
    private Map<String, Object> params;
    private List<Object> steps;

    public Map<String, Object> getParams() {
        return params;
    }

    public List<Object> getSteps() {
        return steps;
    }
}
