// Stand-in for the host framework's class: reads a parameter from a map.
package io.quavomex.utils;

import java.util.Map;

public class ParamUtils {

    public static Object getParam(Map<String, Object> params, String key, Object defaultValue) {
        return params.containsKey(key) ? params.get(key) : defaultValue;
    }
}
