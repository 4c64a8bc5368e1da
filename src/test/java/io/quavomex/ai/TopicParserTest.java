/*
 * Drives TopicParser end to end through its public methods, using JSON built inline or read from
 * the example folder, and asserts on the response status, message and the topic results of each
 * entry. Most tests go through run, which packs text, search sources, rules and config into an
 * incoming data entry beside the same example event. They then read one topic's first part with
 * part. Results are keyed as source::id, or noId::noId when no source is given, and each entry's
 * result maps a topic to its list of parts.
 */
package io.quavomex.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import io.quavomex.adapter.facade.gson.GsonCockpit;
import io.quavomex.adapter.facade.model.manager.CockpitListenerEvent;
import io.quavomex.ai.model.DataWithAccuracy;
import io.quavomex.ai.model.MapDataWithAccuracy;
import io.quavomex.ai.model.MatcherRuleMap;
import io.quavomex.ai.model.PdfExtractResultEntry;
import io.quavomex.ai.model.TopicParserConfig;
import io.quavomex.communication.facade.CockpitHttpResponse;
import io.quavomex.communication.facade.data.CockpitAdapterDataEntry;
import io.quavomex.communication.facade.data.CockpitGenericData;
import io.quavomex.logging.model.Status;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TopicParserTest {
    /**
     * Its fromJson accepts the single-quoted JSON some tests use, since Gson parses strings
     * leniently there.
     */
    private static final Gson GSON = GsonCockpit.createDefaultPrettyPrint();
    /**
     * With the text "ACME Beta" only K1 and K2 have a name that occurs in it, so K3 gains no
     * accuracy from the name rule.
     */
    private static final String SOURCE = """
            {"data": [{"id": "K1", "name": "ACME"}, {"id": "K2", "name": "Beta"}, {"id": "K3", "name": "Gamma"}]}""";
    /**
     * Holds default rules per topic, plus own rules under topic::kreditoren_<id>. The kreditoren
     * velocity rule adds 0.6 to each found entry whose name occurs in the text; $!e.setAccuracy
     * renders nothing because the call returns void. K2's own simpleMatch gives it 0.8, and K1's
     * own iban rule writes "own" where the others get "default".
     */
    private static final String SOURCE_RULES = """
            {"kreditoren": [{"type": "velocity", "executeCondition": "true", "accuracy": 0.6, "rule":
                "#foreach($e in $foundTopicContent)#if($searchIn.contains($e.getDataAttribute('name')))#set($a = $e.accuracy + $rule.accuracy)$!e.setAccuracy($a)#end#end"}],
             "kreditoren::kreditoren_K2": [{"type": "simpleMatch", "rule": "Beta", "executeCondition": "true", "accuracy": 0.8}],
             "iban": [{"type": "simpleAssign", "rule": "default", "attribute": "value", "executeCondition": "true", "accuracy": 0.1}],
             "iban::kreditoren_K1": [{"type": "simpleAssign", "rule": "own", "attribute": "value", "executeCondition": "true", "accuracy": 0.1}]}""";

    private final TopicParser parser = new TopicParser();

    private static String read(String path) throws Exception {
        return Files.readString(Path.of(path));
    }

    /**
     * Used both for the example event file and for the inline events of the parameter checks.
     */
    private static CockpitListenerEvent event(String json) {
        return GSON.fromJson(json, CockpitListenerEvent.class);
    }

    /**
     * Packs the four incoming values under text, searchDataSources, defaultRules and
     * configParameters; sources map a source name to its JSON, while rules and config are JSON
     * strings. Every call hands the same example event, so only the incoming values differ between
     * tests.
     */
    private CockpitHttpResponse<CockpitGenericData> run(String text, Map<String, String> sources, String rules, String config) throws Exception {
        CockpitAdapterDataEntry incoming = new CockpitAdapterDataEntry();
        incoming.put("text", text);
        incoming.put("searchDataSources", sources);
        incoming.put("defaultRules", rules);
        incoming.put("configParameters", config);
        return parser.prepareDataAndRunTopicMatcher(event(read("example/event.json")), incoming);
    }

    @SuppressWarnings("unchecked")
    private static MapDataWithAccuracy part(CockpitHttpResponse<CockpitGenericData> response, String id, String topic) {
        // The response data map holds one entry per result id, and that entry's result value maps
        // a topic to its parts; the unchecked cast assumes this shape.
        Map<String, List<MapDataWithAccuracy>> result = (Map<String, List<MapDataWithAccuracy>>) response.getData().getDataMap().get(id).get("result");
        // Only the first part is read. An empty list gives null, as for a topic filtered out by
        // minAccuracy, while a topic absent from the map would throw here.
        return result.get(topic).isEmpty() ? null : result.get(topic).get(0);
    }

    @Test
    void runsFromInlineIncomingData() throws Exception {
        // The asserted currency and IBAN both occur in this text, and so does K2's name, Beta, but
        // not the other names.
        CockpitHttpResponse<CockpitGenericData> response = run("Beta AG, 99,00 USD, IBAN DE89370400440532013000",
                Map.of("kreditoren", read("example/kreditoren.json")), read("example/rules.json"), read("example/config.json"));

        assertEquals(Status.SUCCESS, response.getStatus());
        assertEquals(List.of("kreditoren::K2"), new ArrayList<>(response.getData().getDataMap().keySet()));
        assertEquals("USD", part(response, "kreditoren::K2", "currency").getDataAttribute("value"));
        assertEquals("DE89370400440532013000", part(response, "kreditoren::K2", "iban").getDataAttribute("value"));
    }

    @Test
    void runsFromTheFilesTheEventNames() throws Exception {
        // With null incoming data the parser has to work from the file locations inside
        // example/event.json.
        CockpitHttpResponse<CockpitGenericData> response = parser.prepareDataAndRunTopicMatcher(event(read("example/event.json")), null);

        assertEquals(List.of("kreditoren::K2", "kreditoren::K1"), new ArrayList<>(response.getData().getDataMap().keySet()));
        assertEquals(0.6, part(response, "kreditoren::K1", "kreditoren").getAccuracy(), 1e-9);
        assertEquals("EUR", part(response, "kreditoren::K1", "currency").getDataAttribute("value"));
        // Swaps the file:-prefixed location for a plain path; the test expects the text file to be
        // read in both forms.
        CockpitListenerEvent plainPath = event(read("example/event.json").replace("file:example/invoice.txt", "example/invoice.txt"));
        assertEquals(Status.SUCCESS, parser.prepareDataAndRunTopicMatcher(plainPath, null).getStatus());
    }

    @Test
    void checksTheEventParameters() throws Exception {
        // A null response means every check passed.
        assertNull(parser.checkParametersForTopicMatcher(event(read("example/event.json")), null));
        // A step without searchData fails first; one that has searchData but no
        // defaultRulesLocation fails on that next check.
        assertEquals("Topic parser: event steps searchData is null or not a map", parser.checkParametersForTopicMatcher(
                event("{'params': {'filename': 'a.pdf'}, 'steps': [{'accuracy': {}}]}"), null).getMessage());
        assertEquals("Topic parser: event steps defaultRulesLocation is null or not a string", parser.checkParametersForTopicMatcher(
                event("{'params': {'filename': 'a.pdf'}, 'steps': [{'accuracy': {}, 'searchData': {'kreditoren': 'k'}}]}"), null).getMessage());
        CockpitAdapterDataEntry incoming = new CockpitAdapterDataEntry();
        incoming.put("text", "full text");
        // With incoming text present, the missing filename is not reported but the missing steps
        // are; without incoming data the filename check fails first, as the next assertion shows.
        assertEquals("Topic parser: event steps is null", parser.checkParametersForTopicMatcher(event("{'params': {}}"), incoming).getMessage());
        assertEquals("Topic parser: event params filename is null or not a string",
                parser.checkParametersForTopicMatcher(event("{'params': {}}"), null).getMessage());
    }

    @Test
    void sortsPdfExtractEntriesByTheirUuidsAccuracy() {
        List<PdfExtractResultEntry> entries = new ArrayList<>();
        // "d" + 0.9 gives "d0.9", so each data string records its accuracy and the sorted order
        // can be read from the names.
        for (double accuracy : new double[] {0.2, 0.9, 0.5}) {
            entries.add(new PdfExtractResultEntry(new DataWithAccuracy("d" + accuracy, accuracy)));
        }
        // false sorts by uuid accuracy from high to low, true from low to high; the list is
        // reordered in place.
        parser.sortPdfExtractUuid(entries, "uuid", false);
        assertEquals(List.of("d0.9", "d0.5", "d0.2"), entries.stream().map(e -> e.getUuid().getData()).toList());
        parser.sortPdfExtractUuid(entries, "uuid", true);
        assertEquals(List.of("d0.2", "d0.5", "d0.9"), entries.stream().map(e -> e.getUuid().getData()).toList());
    }

    @Test
    void setupHelperPairsDataWithAccuracies() {
        // Pairs the i-th data string with the i-th accuracy.
        List<DataWithAccuracy> pairs = parser.setupHelper(List.of("a", "b"), List.of(0.1, 0.2));
        assertEquals(List.of("a", "b"), pairs.stream().map(DataWithAccuracy::getData).toList());
        assertEquals(List.of(0.1, 0.2), pairs.stream().map(DataWithAccuracy::getAccuracy).toList());
    }

    @Test
    void eachRuleTypeWorksOnTheTopicWithoutSources() throws Exception {
        // Holds one topic per rule type and no sources. Each \\\\ in the text block is \\ in the
        // Java string and a single backslash after JSON parsing, so the group pattern matches "Nr.
        // 117" and its group 1 gives "117".
        String rules = """
                {"match": [{"type": "simpleMatch", "rule": "Rechnung", "executeCondition": "true", "accuracy": 0.5},
                           {"type": "simpleMatch", "rule": "Mahnung", "executeCondition": "true", "accuracy": 0.3}],
                 "assign": [{"type": "simpleAssign", "rule": "EUR", "attribute": "currency", "executeCondition": "true", "accuracy": 0.4}],
                 "group": [{"type": "regExp", "rule": "Nr\\\\. (\\\\d+)", "attribute": "number", "executeCondition": "true", "accuracy": 0.9}],
                 "whole": [{"type": "regExp", "rule": "\\\\d+,\\\\d\\\\d", "attribute": "amount", "executeCondition": "true", "accuracy": 0.2},
                           {"type": "regExp", "rule": "USD", "attribute": "amount", "executeCondition": "true", "accuracy": 0.2}],
                 "velocity": [{"type": "velocity", "executeCondition": "true",
                               "rule": "#set($e = $foundTopicContent.get(0))$!e.setDataAttribute('topic', $topic)$!e.setAccuracy(0.7)"}]}""";
        // Config {} sets no minimum and no limit, so every topic keeps its part.
        CockpitHttpResponse<CockpitGenericData> response = run("Rechnung Nr. 117 über 99,00 EUR", Map.of(), rules, "{}");

        // Rechnung occurs and adds 0.5; Mahnung does not, so the second rule leaves the score at
        // 0.5.
        assertEquals(0.5, part(response, "noId::noId", "match").getAccuracy(), 1e-9);
        assertEquals("EUR", part(response, "noId::noId", "assign").getDataAttribute("currency"));
        assertEquals(0.4, part(response, "noId::noId", "assign").getAccuracy(), 1e-9);
        assertEquals("117", part(response, "noId::noId", "group").getDataAttribute("number"));
        // The amount pattern has no group, so the full match 99,00 is written; the USD rule finds
        // nothing in this text, leaving both the amount and the 0.2 score unchanged.
        assertEquals("99,00", part(response, "noId::noId", "whole").getDataAttribute("amount"));
        assertEquals(0.2, part(response, "noId::noId", "whole").getAccuracy(), 1e-9);
        // The velocity rule writes $topic, here the topic name, and sets the accuracy to 0.7
        // outright rather than adding to it.
        assertEquals("velocity", part(response, "noId::noId", "velocity").getDataAttribute("topic"));
        assertEquals(0.7, part(response, "noId::noId", "velocity").getAccuracy(), 1e-9);
    }

    @Test
    void executeAndStopConditionsDecideWhichRulesRun() throws Exception {
        // The text is just "a", so every simpleMatch hits whenever it runs; the powers of two show
        // which rules ran.
        String rules = """
                {"execute": [{"type": "simpleMatch", "rule": "a", "accuracy": 1},
                             {"type": "simpleMatch", "rule": "a", "executeCondition": "false", "accuracy": 2},
                             {"type": "simpleMatch", "rule": "a", "executeCondition": "#if($searchIn.contains('zzz'))true#end", "accuracy": 4},
                             {"type": "simpleMatch", "rule": "a", "executeCondition": "#if($searchIn.contains('a'))true#end", "accuracy": 8}],
                 "stop": [{"type": "simpleMatch", "rule": "a", "executeCondition": "true", "stopCondition": "false", "accuracy": 1},
                          {"type": "simpleMatch", "rule": "a", "executeCondition": "true", "accuracy": 2,
                           "stopCondition": "#if($foundTopicContent.get(0).accuracy > 2)true#end"},
                          {"type": "simpleMatch", "rule": "a", "executeCondition": "true", "accuracy": 4}],
                 "stopTrue": [{"type": "simpleMatch", "rule": "a", "executeCondition": "true", "stopCondition": "true", "accuracy": 1},
                              {"type": "simpleMatch", "rule": "a", "executeCondition": "true", "accuracy": 2}]}""";
        CockpitHttpResponse<CockpitGenericData> response = run("a", Map.of(), rules, "{}");

        // 8 alone means only the rule whose condition rendered true ran. The rule with no
        // condition (1), the one with "false" (2) and the one rendering empty because zzz is
        // absent (4) were all skipped.
        assertEquals(8, part(response, "noId::noId", "execute").getAccuracy(), 1e-9);
        // 1 is added and false does not stop; 2 brings the score to 3, the stop condition 3 > 2
        // renders true, so the rule worth 4 never runs.
        assertEquals(3, part(response, "noId::noId", "stop").getAccuracy(), 1e-9);
        // stopCondition true after the first rule keeps the second from adding 2.
        assertEquals(1, part(response, "noId::noId", "stopTrue").getAccuracy(), 1e-9);
    }

    @Test
    void anEntrysOwnRulesReplaceTheDefaultOnes() throws Exception {
        CockpitHttpResponse<CockpitGenericData> response = run("ACME Beta", Map.of("kreditoren", SOURCE), SOURCE_RULES,
                "{'minAccuracy': {'kreditoren': 0.5}}");

        // K3's name is not in the text, so it stays below the kreditoren minimum of 0.5 and is
        // dropped; K2 at 0.8 comes before K1 at 0.6.
        assertEquals(List.of("kreditoren::K2", "kreditoren::K1"), new ArrayList<>(response.getData().getDataMap().keySet()));
        // 0.8 rather than 1.4 shows that K2's own rule replaced the default velocity rule instead
        // of adding to it.
        assertEquals(0.8, part(response, "kreditoren::K2", "kreditoren").getAccuracy(), 1e-9);
        // K1 has its own iban rule; K2 has none and falls back to the topic's default rule.
        assertEquals("own", part(response, "kreditoren::K1", "iban").getDataAttribute("value"));
        assertEquals("default", part(response, "kreditoren::K2", "iban").getDataAttribute("value"));
    }

    @Test
    void minAccuracyAndMaxResultsFilterSourcesAndTopics() throws Exception {
        // Here kreditoren has no minimum, so only the limit removes K3 and K1.
        CockpitHttpResponse<CockpitGenericData> response = run("ACME Beta", Map.of("kreditoren", SOURCE), SOURCE_RULES,
                "{'minAccuracy': {'iban': 0.5}, 'maxNrResults': {'kreditoren': 1}}");

        // maxNrResults 1 keeps only the best-scoring entry, K2 at 0.8.
        assertEquals(List.of("kreditoren::K2"), new ArrayList<>(response.getData().getDataMap().keySet()));
        // The iban rule adds only 0.1, below the 0.5 minimum, so the iban part list is empty and
        // part gives null.
        assertNull(part(response, "kreditoren::K2", "iban"));
    }

    @Test
    void failuresAnswerFailureRetryWithTheirCause() throws Exception {
        // An empty config object, meaning no minimums and no limits.
        TopicParserConfig config = GSON.fromJson("{}", TopicParserConfig.class);
        // Blank text and a null config are each answered with their own message instead of a
        // thrown exception.
        assertEquals("Topic parser: Full text is blank", parser.runTopicMatcher(" ", Map.of(), new MatcherRuleMap(), config).getMessage());
        assertEquals("Topic parser: configParameters are null", parser.runTopicMatcher("text", Map.of(), new MatcherRuleMap(), null).getMessage());
        // A missing source file is reported by its source name, while a missing rules file is
        // reported as null defaultRules.
        assertEquals("Topic parser: search source data kreditoren is missing", parser.prepareDataAndRunTopicMatcher(
                event(read("example/event.json").replace("example/kreditoren.json", "example/missing.json")), null).getMessage());
        assertEquals("Topic parser: defaultRules are null", parser.prepareDataAndRunTopicMatcher(
                event(read("example/event.json").replace("example/rules.json", "example/missing.json")), null).getMessage());

        // A source entry without an id fails the whole run with FAILURE_RETRY instead of throwing.
        CockpitHttpResponse<CockpitGenericData> noId = run("ACME", Map.of("kreditoren", "{'data': [{'name': 'ACME'}]}"), SOURCE_RULES, "{}");
        assertEquals(Status.FAILURE_RETRY, noId.getStatus());
        assertEquals("Topic parser: Source does not contain id", noId.getMessage());

        // An unclosed #if in executeCondition breaks template parsing; after the prefix, the
        // message carries the Velocity parser's own text, which starts with Encountered.
        CockpitHttpResponse<CockpitGenericData> badTemplate = run("ACME", Map.of(), """
                {"topic": [{"type": "simpleMatch", "rule": "a", "executeCondition": "#if($searchIn"}]}""", "{}");
        assertEquals(Status.FAILURE_RETRY, badTemplate.getStatus());
        assertTrue(badTemplate.getMessage().startsWith("Topic parser: Encountered"), badTemplate.getMessage());
    }
}
