/*
 * Matches topics and search-source records against a full text by running configurable rule lists,
 * then packs the scored results into a response. prepareDataAndRunTopicMatcher gathers the full
 * text, the named search sources, the default rules and the config, either from the incoming data
 * or from files named in the event, and passes them to runTopicMatcher. That method moves
 * source-specific rules out of the default rules and scores and trims each source's records with
 * findSource. It then builds one TopicResult per surviving record and runs findTopic for every
 * plain topic on each. Both finders run rules through executeRule until one asks to stop, then
 * drop low-accuracy entries, sort by descending accuracy and cap the count in place; run_converter
 * turns the final list into a data map.
 */
package io.quavomex.ai;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

import io.quavomex.adapter.facade.gson.GsonCockpit;
import io.quavomex.adapter.facade.model.manager.CockpitListenerEvent;
import io.quavomex.ai.model.DataWithAccuracy;
import io.quavomex.ai.model.MapDataWithAccuracy;
import io.quavomex.ai.model.MatcherRule;
import io.quavomex.ai.model.MatcherRuleMap;
import io.quavomex.ai.model.TopicParserConfig;
import io.quavomex.ai.model.TopicResult;
import io.quavomex.ai.utils.MatcherUtils;
import io.quavomex.communication.facade.CockpitHttpResponse;
import io.quavomex.communication.facade.data.CockpitAdapterDataEntry;
import io.quavomex.communication.facade.data.CockpitAdapterDataMap;
import io.quavomex.communication.facade.data.CockpitGenericData;
import io.quavomex.logging.model.Status;
import io.quavomex.utils.ClassUtils;
import io.quavomex.utils.ExceptionUtils;
import io.quavomex.utils.FileUtils;
import io.quavomex.utils.ParamUtils;
import io.quavomex.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state besides the logger; every method works only on its arguments, and several of them
 * change the passed maps and lists in place.
 */
public class TopicParser {
    private static final Logger LOGGER             = LoggerFactory.getLogger(TopicParser.class);

    public CockpitHttpResponse<Map<String, Object>> runTopicMatcher(String topicName, CockpitAdapterDataEntry incomingData) {
        
        
        return null;
    }

    
    /**
     * Each input has its own fallback: the incoming data is tried first, then a file location
     * taken from the event. Any read error ends the call at once with FAILURE_RETRY. Inputs that
     * are simply missing are passed on as blank or null, and runTopicMatcher reports them.
     */
    public CockpitHttpResponse<CockpitGenericData> prepareDataAndRunTopicMatcher(CockpitListenerEvent event, CockpitAdapterDataEntry incomingData) {
        
        String fullText = "";
        //check full text
        if(incomingData != null) {
            fullText = incomingData.getAsString("text");    
        }
        // The full-text location comes from the event params, while the rules and config locations
        // further down come from the first step map; an optional "file:" prefix is stripped.
        if(StringUtils.isBlank(fullText)) {
            String fullTextPath = (String) ParamUtils.getParam(event.getParams(), "fullTextLocation", "");
            if(StringUtils.startsWith(fullTextPath, "file:")) {
                fullTextPath = StringUtils.substringAfter(fullTextPath, "file:");
            }
            // A path that does not exist is not an error here: fullText stays blank and
            // runTopicMatcher rejects it.
            File volltextFile = new File(fullTextPath);
            if(volltextFile.exists()) {
                try {
                    fullText = FileUtils.readFileToString(volltextFile, Charset.forName("UTF-8"));
                } catch (IOException ex) {
                    LOGGER.error("Error reading volltext file: ",fullTextPath,ex);
                    return new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: error reading volltext file");
                }
            }
        }

        
        // Exactly one of these two maps is filled: inline JSON strings per source name from the
        // incoming data, or file locations from the first step. The loop below tests
        // searchDataSourcesLocations to choose how each source is read.
        Map<String, String> searchDataSources = null;
        Map<String, String> searchDataSourcesLocations = null;
        List<String> searchDataNames;
        if(incomingData != null && incomingData.containsKey("searchDataSources")) {
            searchDataSources = (Map<String, String>) incomingData.get("searchDataSources");
            searchDataNames = Lists.newArrayList(searchDataSources.keySet());
        }
        else {
            searchDataSourcesLocations = (Map<String, String>) (((Map<String, Object>) event.getSteps().get(0)).get("searchDataSourcesLocations"));
            searchDataNames = Lists.newArrayList(searchDataSourcesLocations.keySet());
        }
        // Natural ordering gives a fixed reading order, so when several sources are missing or
        // unreadable it is always the same one that is reported.
        searchDataNames.sort(null);
        
        
        Gson gson = GsonCockpit.createDefaultPrettyPrint();
        Map<String, List<MapDataWithAccuracy>> allSources = Maps.newHashMap();
        //read all sources; a read error aborts the whole process
        
        for(String name : searchDataNames) {
            String searchDataString = null;
            // A location whose file does not exist leaves searchDataString null, which is caught
            // below as a missing source instead of a read error.
            if(searchDataSourcesLocations != null) {
                String searchPath = searchDataSourcesLocations.get(name);
                if(StringUtils.startsWith(searchPath, "file:")) {
                    searchPath = StringUtils.substringAfter(searchPath, "file:");    
                }
                File searchDataFile = new File(searchPath);
                if(searchDataFile.exists()) {
                    try {
                        searchDataString = FileUtils.readFileToString(searchDataFile, Charset.forName("UTF-8"));
                    } catch (IOException ex) {
                        LOGGER.error("Error reading searchData file: ",searchPath,ex);
                        return new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: error reading search source data file");
                    }
                }   
            }
            else {
                searchDataString = searchDataSources.get(name);
            }
            // Gson returns null for a null input string, so both a missing file and a missing
            // inline entry end here with a message naming the source. The JSON must be an object
            // whose "data" array holds one object per record.
            Map<String, Object> searchDataJson = (Map<String, Object>) gson.fromJson(searchDataString, Map.class);
            if(searchDataJson == null) {
                return new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: search source data " + name + " is missing");
            }
            List<Map<String, Object>> searchDataArray = (List<Map<String, Object>>) searchDataJson.get("data");
            
            List<MapDataWithAccuracy> searchData = Lists.newArrayList();
            for(Map<String, Object> entry : searchDataArray) {
                // Each raw record map is wrapped so that rules can attach and change an accuracy
                // on it; these wrappers are the lists that findSource later filters and trims in
                // place.
                MapDataWithAccuracy mda = new MapDataWithAccuracy(entry);
                searchData.add(mda);
            }
            allSources.put(name, searchData);
        }

        String defaultRulesString = null;
        if(incomingData != null) {
            defaultRulesString = incomingData.getAsString("defaultRules");
        }
        if(StringUtils.isBlank(defaultRulesString)) {
            // Unlike the full-text location, this one is read from the first step map, not from
            // the event params.
            String defaultRulesPathAbs = (String) ParamUtils.getParam(((Map<String, Object>)event.getSteps().get(0)), "defaultRulesLocation", "");
            // The "file:" prefix is cut off; if the remainder is blank, the raw location string is
            // used as the path.
            String defaultRulesPath = StringUtils.substringAfter(defaultRulesPathAbs, "file:");
            if(StringUtils.isBlank(defaultRulesPath)) {
                defaultRulesPath = defaultRulesPathAbs;
            }
            File defaultRulesFile = new File(defaultRulesPath);
            if(defaultRulesFile.exists()) {
                try {
                    defaultRulesString = FileUtils.readFileToString(defaultRulesFile , Charset.forName("UTF-8"));
                } catch (IOException ex) {
                    LOGGER.error("Error reading defaultRules file: ",defaultRulesPath,ex);
                    return new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: error reading defaultRules file");
                }
            }
        }
        
        // Stays null when there is neither inline text nor an existing file, and runTopicMatcher
        // then fails with "defaultRules are null".
        MatcherRuleMap defaultRules = gson.fromJson(defaultRulesString, MatcherRuleMap.class);
            
        
        String configString = null;
        if(incomingData != null) {
            configString = incomingData.getAsString("configParameters");
        }
        if(StringUtils.isBlank(configString)) {
            String configStringPathAbs = (String) ParamUtils.getParam( ((Map<String, Object>)event.getSteps().get(0)), "configParametersLocation", "");
            String configStringPath = StringUtils.substringAfter(configStringPathAbs, "file:");
            if(StringUtils.isBlank(configStringPath)) {
                configStringPath = configStringPathAbs;
            }
            File configParametersFile = new File(configStringPath);
            if(configParametersFile.exists()) {
                try {
                    configString = FileUtils.readFileToString(configParametersFile, Charset.forName("UTF-8"));
                } catch (IOException ex) {
                    LOGGER.error("Error reading configParameters file: ",configStringPath,ex);
                    return new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: error reading configParameters file");
                }
            }
        }
        // Built the same way as the default rules, so a missing config reaches runTopicMatcher as
        // null and is rejected there.
        TopicParserConfig configParameters = gson.fromJson(configString, TopicParserConfig.class);
        
        
        return runTopicMatcher(fullText, allSources, defaultRules, configParameters);        
    }

    /**
     * Checks run in a fixed order: blank text first, then a null config, then null default rules.
     * Each failure returns FAILURE_RETRY before any rule runs. Both defaultRules and the lists in
     * allSources are changed by this call.
     */
    public CockpitHttpResponse<CockpitGenericData> runTopicMatcher(String fullText, Map<String, List<MapDataWithAccuracy>> allSources, MatcherRuleMap defaultRules, TopicParserConfig configParameters) {
        
        if(StringUtils.isBlank(fullText)) {
            LOGGER.error("Topic parser: Full text is blank");
            return new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: Full text is blank");
        }
        
        if(configParameters == null) {
            LOGGER.error("Topic parser: configParameters are null");
            return new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: configParameters are null");    
        }
        
        if(defaultRules == null) {
            LOGGER.error("Topic parser: defaultRules are null");
            return new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: defaultRules are null");
        }
        
        // A null allSources skips source matching completely, and the result list later falls back
        // to a single placeholder.
        if(allSources != null) {
            List<String> searchDataNames = Lists.newArrayList(allSources.keySet());
            searchDataNames.sort(null);
            MatcherRuleMap sourceRules = new MatcherRuleMap();
            //move the rules belonging to a source out of the default rules
            Iterator<Map.Entry<String,List<MatcherRule>>> it = defaultRules.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<String,List<MatcherRule>> entry = it.next();
                for(String name : searchDataNames) {
                    String topic = entry.getKey();
                    if(name.equals(topic) || StringUtils.startsWith(topic, name + "::")) {
                        sourceRules.put(topic, entry.getValue());
                        it.remove();
                        continue;    
                    }
                }
            }

            // Each source list is scored, filtered and trimmed in place. An exception from any
            // source ends the whole run, and nothing from sources already processed is returned.
            for(String sourceName : searchDataNames) {
                List<MapDataWithAccuracy> source = allSources.get(sourceName);
                try {
                    findSource(sourceName, fullText, sourceRules, configParameters, source);
                } catch (Exception ex) {
                    LOGGER.error("Topic parser: " + ex.getMessage());
                    return new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: " + ex.getMessage());
                }
            }
        }
        

        // Only keys without "::" count as topics; per-record override keys such as
        // "iban::kreditoren_42" are reached only through findMatchingRules.
        List<String> topicNames = Lists.newArrayList();
        for(String tName : defaultRules.keySet()) {
            if(!StringUtils.contains(tName, "::")  ) {
                topicNames.add(tName);    
            }    
        }
        
        
        List<TopicResult> results = Lists.newArrayList();
        // Each record that survived findSource becomes its own TopicResult. Its uuid pairs the
        // source name with the record's "id" and accuracy, and the record itself is stored as a
        // part result under the source name so that executeRule can read it. If sources exist but
        // every list was trimmed to empty, results stays empty and no topic is evaluated.
        if(allSources != null && !allSources.isEmpty()) {    
            for(String sourceName : allSources.keySet()) {
                List<MapDataWithAccuracy> resultSource = allSources.get(sourceName);
                for(MapDataWithAccuracy rs : resultSource) {
                    TopicResult tr = new TopicResult(sourceName, new DataWithAccuracy ((String)rs.getDataAttribute("id") , rs.getAccuracy() ));
                    tr.addPartResult(sourceName, rs);
                    results.add(tr);
                }
            }
        }
        else {
            // With no sources at all, one placeholder result keyed "noId" lets every topic still
            // be evaluated once against the text.
            results.add(new TopicResult("noId", new DataWithAccuracy ("noId" , 0 )));
        }
        
        
        // Every topic runs once for every result, so the work grows with records times topics. The
        // first exception discards everything and returns FAILURE_RETRY.
        for(TopicResult res : results) {
            for(String topic : topicNames) {
                try {
                    findTopic(topic, fullText, defaultRules, configParameters, res);
                } catch (Exception ex) {
                    LOGGER.error("Topic parser: " + ex.getMessage(),ex);
                    return new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: " + ex.getMessage());
                }
            }
        }
        
        return run_converter(results);
    }
    
    
    /**
     * Builds a per-record override key from topic, source and id: topic "iban", source
     * "kreditoren" and id "42" give "iban::kreditoren_42". If that key exists, its rules replace
     * the generic "iban" list instead of adding to it. If neither key exists, the empty list makes
     * the caller's loop run zero times.
     */
    public List<MatcherRule> findMatchingRules(String topic, String sourceName, String id, MatcherRuleMap rules) {
        String individual = topic + "::" + sourceName + "_" + id;
        if(rules.containsKey(individual)) {
            return rules.get(individual);
        }
        else {
            return rules.getOrDefault(topic, Collections.emptyList());
        }
    }
    
    /**
     * Returns false only when the rule's stop condition fires, which tells the caller to skip the
     * remaining rules; true means go on. With a source list the rule works on that record alone;
     * with a null source it works in topic mode on the TopicResult.
     */
    public boolean executeRule(String topic, String searchIn, MatcherRule rule, List<MapDataWithAccuracy> source, TopicResult tr) throws Exception {
        String executeCondition = rule.getExecuteCondition();
        List<MapDataWithAccuracy> resultSource;
        List<MapDataWithAccuracy> foundTopicContent;
        //decide if you are working with sources or topics
        if(source != null) {
            resultSource = source;
            foundTopicContent = source;
        }
        else {
            resultSource = tr.getResult().get(tr.getUuid().keySet().toArray()[0]);
            if(!tr.getResult().containsKey(topic)) {
                tr.addPartResult(topic, new MapDataWithAccuracy());
            }
            foundTopicContent = tr.getResult().get(topic);        
        }
        
        // A blank or "false" execute condition skips the rule's action but still returns true, so
        // the next rule runs. "true" runs it without checks. Any other value is evaluated as a
        // Velocity template, and only an output of exactly "true" runs the rule.
        if(StringUtils.isBlank(executeCondition)) {
            return true;
        }
        if(executeCondition.equals("false")) {
            return true;
        }
        if(!executeCondition.equals("true")) {
            String velocityResult  = MatcherUtils.executeVelocityRule(executeCondition, topic, searchIn, resultSource, foundTopicContent, rule);
            if(!velocityResult.equals("true")) {
                return true;
            }
        }
        // Types are compared by exact string, so a type that matches none of the four branches
        // does nothing and the stop condition is still checked.
        if(rule.getType().equals("simpleMatch")) {
            MatcherUtils.executeSimpleMatchRule(searchIn, foundTopicContent, rule);
        }
        if(rule.getType().equals("simpleAssign")) {
            MatcherUtils.executeSimpleAssignRule(foundTopicContent, rule);
        }
        if(rule.getType().equals("velocity")) {
            // For the velocity type the rule text itself is evaluated, and the returned string is
            // not used here.
            MatcherUtils.executeVelocityRule(rule.getRule(), topic, searchIn, resultSource, foundTopicContent, rule);
        }
        if(rule.getType().equals("regExp")) {
            MatcherUtils.executeRegularExpressionRule(searchIn, foundTopicContent, rule);
        }
        // The stop condition is checked only after the action has run. "true" stops, and blank or
        // "false" continues. Any other value goes through Velocity, and only an exact "true"
        // output stops.
        String stop = rule.getStopCondition();
        if(!StringUtils.isBlank(stop)) {
            if(stop.equals("true")) {
                return false;
            }
            if(!stop.equals("false")) {
                String velocityResult = MatcherUtils.executeVelocityRule(stop, topic, searchIn, resultSource, foundTopicContent, rule);
                if(velocityResult.equals("true")) {
                    return false;
                }
            }
        }
        return true;
           
       
    }
    
    
    /**
     * Uses the first uuid key as the source name and that entry's data as the id when looking up
     * rules. After the rules run, the topic's list is filtered and capped in place. With minAcc
     * 0.5 and maxRes 2, accuracies [0.9, 0.3, 0.7, 0.6] first lose 0.3, then sort to [0.9, 0.7,
     * 0.6], and finally lose 0.6.
     */
    public void findTopic(String topic, String searchIn, MatcherRuleMap rules, TopicParserConfig configParameters, TopicResult tr) throws Exception {
        String sourceName = (String) tr.getUuid().keySet().toArray()[0];
        List<MatcherRule> matchingRules = findMatchingRules(topic, sourceName,  tr.getUuid().get(sourceName).getData(), rules);
        for (MatcherRule rule : matchingRules) {
            if(!executeRule(topic, searchIn, rule, null, tr)) {
                break;
            }
        }
        double minAcc = configParameters.getMinAccuracy(topic); 
        int maxRes = configParameters.getMaxNrResults(topic);
        List<MapDataWithAccuracy> topicResult = tr.getResult().get(topic);
        Iterator<MapDataWithAccuracy> sourceIter = topicResult.iterator();
        while(sourceIter.hasNext()) {
            MapDataWithAccuracy d = sourceIter.next();
            if(d.getAccuracy() < minAcc) {
                sourceIter.remove();
            }
        }
        // Sorting in descending order must come before the trim, so that removing from index
        // maxRes onwards drops the lowest scores. A maxRes of 0 empties the list.
        sortMapData(topicResult, "accuracy", false);
        while(topicResult.size() > maxRes) {
            topicResult.remove(maxRes);  
        }
    }

    /**
     * Scores every record of one source. The source name is used both as the topic and as the
     * source part of the override key, giving "kreditoren::kreditoren_42" for id "42". It then
     * filters, sorts and caps the same list in place, and runTopicMatcher builds its TopicResults
     * from what remains.
     */
    public void findSource(String topic, String searchIn, MatcherRuleMap rules, TopicParserConfig configParameters, List<MapDataWithAccuracy> results) throws Exception {
        for (MapDataWithAccuracy result : results) {
            String id = (String) result.getDataAttribute("id");
            // A record without an id cannot be matched to its override rules, so it fails the
            // whole run through runTopicMatcher's catch.
            if(id == null) {
                throw new Exception("Source does not contain id"); 
            }
            List<MatcherRule> matchingRules = findMatchingRules(topic, topic, id, rules);
            for (MatcherRule rule : matchingRules) {
                // Wrapping the single record makes it both resultSource and foundTopicContent in
                // executeRule, so each rule sees and changes only this record; tr is null to
                // select source mode.
                List<MapDataWithAccuracy> resultHelper = Lists.newArrayList();
                resultHelper.add(result);
                if(!executeRule(topic, searchIn, rule, resultHelper, null)) {
                    break;
                }
            }
        }
        
        double minAcc = configParameters.getMinAccuracy(topic); 
        int maxRes = configParameters.getMaxNrResults(topic);
        Iterator<MapDataWithAccuracy> sourceIter = results.iterator();
        while(sourceIter.hasNext()) {
            MapDataWithAccuracy d = sourceIter.next();
            if(d.getAccuracy() < minAcc) {
                sourceIter.remove();
            }
        }

        sortMapData(results, "accuracy", false);
        while(results.size() > maxRes) {
            results.remove(maxRes);  
        }
    }


    /**
     * Returns null when every check passes, otherwise a FAILURE_RETRY response for the first
     * failed check. The order matters because later checks cast and index into the first step,
     * which earlier checks ensure exists. The filename param is required only when the incoming
     * data carries no "text".
     */
    public CockpitHttpResponse<CockpitGenericData> checkParametersForTopicMatcher(CockpitListenerEvent event, CockpitAdapterDataEntry incomingData) {
        CockpitHttpResponse<CockpitGenericData> error = null;

        if (event == null) {
            error = new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: event is null");
            return error;
        }

        if (event.getParams() == null) {
            error = new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: event params is null");
            return error;
        }
        
        boolean fullTextFound = false;
        if((incomingData != null  && StringUtils.isNotBlank(incomingData.getAsString("text")) )) {
            fullTextFound = true;    
        }
        
        if (!fullTextFound && (event.getParams().get("filename") == null || !(event.getParams().get("filename") instanceof String) )) {
            error = new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: event params filename is null or not a string");
            return error;
        }

        if (event.getSteps() == null ) {
            error = new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: event steps is null");
            return error;
        }

        if (event.getSteps().size() < 1) {
            error = new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: event steps empty list");
            return error;
        }

        if (event.getSteps().get(0) == null) {
            error = new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: event steps first element nullempty list");
            return error;
        }
        
        // The first step must hold an "accuracy" map, a "searchData" map whose "kreditoren" entry
        // is a string, and a string "defaultRulesLocation".
        if (((Map<String, Object>)event.getSteps().get(0)).get("accuracy") == null || !(((Map<String, Object>)event.getSteps().get(0)).get("accuracy") instanceof Map) ) {
            error = new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: event steps accuracy is null or not a map");
            return error;
        }

        if (((Map<String, Object>)event.getSteps().get(0)).get("searchData") == null || !(((Map<String, Object>)event.getSteps().get(0)).get("searchData") instanceof Map) ) {
            error = new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: event steps searchData is null or not a map");
            return error;
        }

        if (((Map<String, Object>)((Map<String, Object>)event.getSteps().get(0)).get("searchData")).get("kreditoren") == null || !(((Map<String, Object>)((Map<String, Object>)event.getSteps().get(0)).get("searchData")).get("kreditoren") instanceof String) ) {
            error = new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: event steps searchData is null or not a map");
            return error;
        }



        
        if (((Map<String, Object>)event.getSteps().get(0)).get("defaultRulesLocation") == null || !(((Map<String, Object>)event.getSteps().get(0)).get("defaultRulesLocation") instanceof String) ) {
            error = new CockpitHttpResponse<CockpitGenericData>(Status.FAILURE_RETRY, "Topic parser: event steps defaultRulesLocation is null or not a string");
            return error;
        }

        return error;
    }

    
    
    
    
    /**
     * Turns each TopicResult into one data entry holding its uuid map under "sources" and its part
     * results under "result". The response is always marked as success, even for an empty list.
     */
    public CockpitHttpResponse<CockpitGenericData> run_converter(List<TopicResult> parsedResult) {
        CockpitHttpResponse<CockpitGenericData> response = new CockpitHttpResponse<CockpitGenericData>();
        CockpitGenericData data = new CockpitGenericData();
        CockpitAdapterDataMap dataMap= new CockpitAdapterDataMap();
        int counter = 0;
        
        for(TopicResult res : parsedResult) {
            CockpitAdapterDataEntry dataEntry = null;
            String id = "";
            if(res.getUuid() != null) {
                // The entry id joins every uuid key as "source::id", separated by ";"; uuid
                // {kreditoren: 42} gives "kreditoren::42". A blank id falls back to "id" plus a
                // counter number.
                for(String sourceName : res.getUuid().keySet()) {
                    if(id.length() > 0) {
                        id += ";";    
                    }
                    id += sourceName + "::" + res.getUuid().get(sourceName).getData();
                }
            }
            if(StringUtils.isBlank(id)) {
                id = "id" + counter++;
            }
            // The entry returned by the first call is passed into the second, so both keys land on
            // the same entry before it is added.
            dataEntry = dataMap.preparedataEntry(dataEntry, id, "sources", res.getUuid());
            dataEntry = dataMap.preparedataEntry(dataEntry, id, "result", res.getResult());
            dataMap.addDataEntry(dataEntry);
            counter++;
            
            
        }
        data.setDataMap(dataMap);
        response.setSuccess(data, "Result");
        return response;
    }
    
    /**
     * Pairs data[i] with accuracies[i]. data must not be empty, because index 0 is read before the
     * loop, and accuracies must be at least as long as data.
     */
    public List<DataWithAccuracy> setupHelper(List<String> data, List<Double> accuracies) {
        List<DataWithAccuracy> dA = Lists.newArrayList();
        dA.add(new DataWithAccuracy(data.get(0), accuracies.get(0)));
        for(int i = 1; i<data.size(); i++) {
            dA.add(new DataWithAccuracy(data.get(i), accuracies.get(i)));
        }
        return dA;
    }

    
    /**
     * Sorts objects by the accuracy of the DataWithAccuracy returned by the named attribute's
     * getter. Any error while comparing, such as a null attribute, is logged and the pair is
     * treated as equal. An error from the sort itself is logged and not rethrown.
     */
    public void sortPdfExtractUuid(List<?> resultList, final String attrName, final boolean asc){
        if (resultList != null) {
            try
            {
                Collections.sort(resultList, new Comparator<Object>()
                {
                    @Override
                    public int compare(Object o1, Object o2)
                    {
                        try{
                            Object attrVal1Obj = ClassUtils.invokeGetterMethod(o1, attrName);
                            DataWithAccuracy obj1 = null;
                            if (attrVal1Obj != null ) {
                                obj1 = (DataWithAccuracy) attrVal1Obj ;
                            }
                            
                            Object attrVal2Obj = ClassUtils.invokeGetterMethod(o2, attrName);
                            DataWithAccuracy obj2 = null;
                            if (attrVal2Obj != null ) {
                                obj2 = (DataWithAccuracy) attrVal2Obj ;
                            }

                            final Double  attrVal1 = obj1.getAccuracy();
                            final Double  attrVal2 = obj2.getAccuracy();

                            if(asc){
                                return attrVal1.compareTo(attrVal2);
                            } else{
                                return attrVal2.compareTo(attrVal1);
                            }
                        } catch (Exception e)
                        {
                            LOGGER.warn("Error when sorting by number: {}", ExceptionUtils.getRootCause(e));
                            return 0;
                        }
                    }
                });
            }catch(Exception e) { 
                LOGGER.warn("Error when sorting by number: {}", ExceptionUtils.getRootCause(e));
            }
        }
    }
    
    
    /**
     * Like sortPdfExtractUuid, but the named attribute must itself be a Double; findSource and
     * findTopic call it with "accuracy" and asc false. In descending mode 0.8 sorts before 0.4
     * because the operands are swapped. Comparison errors count as equal, and sort errors are only
     * logged.
     */
    public void sortMapData(List<?> resultList, final String attrName, final boolean asc){
        if (resultList != null) {
            try
            {
                Collections.sort(resultList, new Comparator<Object>()
                {
                    @Override
                    public int compare(Object o1, Object o2)
                    {
                        try{
                            Object attrVal1Obj = ClassUtils.invokeGetterMethod(o1, attrName);
                            Double obj1 = null;
                            if (attrVal1Obj != null ) {
                                obj1 = (Double) attrVal1Obj ;
                            }
                            
                            Object attrVal2Obj = ClassUtils.invokeGetterMethod(o2, attrName);
                            Double obj2 = null;
                            if (attrVal2Obj != null ) {
                                obj2 = (Double) attrVal2Obj ;
                            }

                            if(asc){
                                return obj1.compareTo(obj2);
                            } else{
                                return obj2.compareTo(obj1);
                            }
                        } catch (Exception e)
                        {
                            LOGGER.warn("Error when sorting by number: {}", ExceptionUtils.getRootCause(e));
                            return 0;
                        }
                    }
                });
            }catch(Exception e) { 
                LOGGER.warn("Error when sorting by number: {}", ExceptionUtils.getRootCause(e));
            }
        }
    }

}
