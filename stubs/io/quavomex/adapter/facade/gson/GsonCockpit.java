// Stand-in for the host framework's class: the Gson that the Cockpit uses.
package io.quavomex.adapter.facade.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonCockpit {

    public static Gson createDefaultPrettyPrint() {
        return new GsonBuilder().setPrettyPrinting().create();
    }
}
