package com.dalnetix.drivesmart.model;

/**
 * List row: a rule and, when the rule is a badge, that badge.
 */
public class RuleItem
{
	private Rule rule;
	/**
	 * Null unless the rule is a badge.
	 */
	private Badge badge;

	public Rule getRule() {
		return rule;
	}
	public void setRule(Rule rule) {
		this.rule = rule;
	}
	public Badge getBadge() {
		return badge;
	}
	public void setBadge(Badge badge) {
		this.badge = badge;
	}
}
