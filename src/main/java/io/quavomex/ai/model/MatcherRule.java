package io.quavomex.ai.model;

public class MatcherRule {

	/** "simpleMatch", "simpleAssign", "regExp" or "velocity" */
	private String type;

	private String rule;

	private String executeCondition;

	private String stopCondition;

	/** the entry attribute that simpleAssign and regExp write */
	private String attribute;

	/** the weight added to an entry's accuracy on a hit */
	private double accuracy;

	public String getType() {
		return type;
	}

	public String getRule() {
		return rule;
	}

	public String getExecuteCondition() {
		return executeCondition;
	}

	public String getStopCondition() {
		return stopCondition;
	}

	public String getAttribute() {
		return attribute;
	}

	public double getAccuracy() {
		return accuracy;
	}

}
