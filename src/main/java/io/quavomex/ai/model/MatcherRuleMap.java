package io.quavomex.ai.model;

import java.util.HashMap;
import java.util.List;

/**
 * Rules by key: a topic, a source name, or "topic::source_id" for one entry's own rules.
 */
public class MatcherRuleMap extends HashMap<String, List<MatcherRule>> {

}
