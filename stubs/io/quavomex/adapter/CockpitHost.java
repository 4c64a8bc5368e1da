// Stand-in for the host (the Cockpit) that calls TopicParser: reads an event and, when given, an incoming
// data entry from JSON files, checks them, runs the topic matcher and prints its response as pretty JSON.
package io.quavomex.adapter;

import com.google.gson.Gson;

import io.quavomex.adapter.facade.gson.GsonCockpit;
import io.quavomex.adapter.facade.model.manager.CockpitListenerEvent;
import io.quavomex.ai.TopicParser;
import io.quavomex.communication.facade.CockpitHttpResponse;
import io.quavomex.communication.facade.data.CockpitAdapterDataEntry;
import io.quavomex.communication.facade.data.CockpitGenericData;

import java.nio.file.Files;
import java.nio.file.Path;

public class CockpitHost {

    public static void main(String[] args) throws Exception {
        Gson gson = GsonCockpit.createDefaultPrettyPrint();
        CockpitListenerEvent event = gson.fromJson(Files.readString(Path.of(args[0])), CockpitListenerEvent.class);
        CockpitAdapterDataEntry incomingData = null;
        if (args.length > 1) {
            incomingData = gson.fromJson(Files.readString(Path.of(args[1])), CockpitAdapterDataEntry.class);
        }
        TopicParser parser = new TopicParser();
        CockpitHttpResponse<CockpitGenericData> response = parser.checkParametersForTopicMatcher(event, incomingData);
        if (response == null) {
            response = parser.prepareDataAndRunTopicMatcher(event, incomingData);
        }
        System.out.println(gson.toJson(response));
    }
}
