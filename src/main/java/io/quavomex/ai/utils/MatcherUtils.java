package io.quavomex.ai.utils;

import io.quavomex.ai.model.MapDataWithAccuracy;
import io.quavomex.ai.model.MatcherRule;

import java.io.StringWriter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * The rule types; each works in place on the entries that it is handed.
 */
public class MatcherUtils {

	private static final VelocityEngine VELOCITY = new VelocityEngine();

	static {
		VELOCITY.init();
	}

	public static void executeSimpleMatchRule(String searchIn, List<MapDataWithAccuracy> found, MatcherRule rule) {
		if (searchIn.contains(rule.getRule())) {
			for (MapDataWithAccuracy entry : found) {
				entry.setAccuracy(entry.getAccuracy() + rule.getAccuracy());
			}
		}
	}

	public static void executeSimpleAssignRule(List<MapDataWithAccuracy> found, MatcherRule rule) {
		for (MapDataWithAccuracy entry : found) {
			entry.setDataAttribute(rule.getAttribute(), rule.getRule());
			entry.setAccuracy(entry.getAccuracy() + rule.getAccuracy());
		}
	}

	/**
	 * The first match's first group, or the whole match when the expression has no group, is assigned.
	 */
	public static void executeRegularExpressionRule(String searchIn, List<MapDataWithAccuracy> found, MatcherRule rule) {
		Matcher matcher = Pattern.compile(rule.getRule()).matcher(searchIn);
		if (matcher.find()) {
			String value = matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
			for (MapDataWithAccuracy entry : found) {
				entry.setDataAttribute(rule.getAttribute(), value);
				entry.setAccuracy(entry.getAccuracy() + rule.getAccuracy());
			}
		}
	}

	/**
	 * Renders the template with each argument named as its parameter; a template error throws.
	 */
	public static String executeVelocityRule(String template, String topic, String searchIn, List<MapDataWithAccuracy> resultSource,
			List<MapDataWithAccuracy> foundTopicContent, MatcherRule rule) {
		VelocityContext context = new VelocityContext();
		context.put("topic", topic);
		context.put("searchIn", searchIn);
		context.put("resultSource", resultSource);
		context.put("foundTopicContent", foundTopicContent);
		context.put("rule", rule);
		StringWriter out = new StringWriter();
		VELOCITY.evaluate(context, out, topic, template);
		return out.toString().trim();
	}

}
