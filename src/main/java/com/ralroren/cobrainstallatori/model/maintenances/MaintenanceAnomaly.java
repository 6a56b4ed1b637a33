/*
 * Carries one anomaly event as plain mutable fields. Every field, the ids and the rule version
 * included, is a String, so values keep the server's form and nothing is parsed here.
 */
package com.ralroren.cobrainstallatori.model.maintenances;

/**
 * An anomaly event of a maintenance, from mosGetListAnomalyEvents.
 */
public class MaintenanceAnomaly {

	/**
	 * With no constructor setting defaults, any field the response lacks stays null.
	 */
	private String anomalyEventId;
	private String eventId;
	private String externalRuleId;
	private String ruleName;
	private String ruleVersion;

	public String getAnomalyEventId() {
		return anomalyEventId;
	}

	public void setAnomalyEventId(String anomalyEventId) {
		this.anomalyEventId = anomalyEventId;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getExternalRuleId() {
		return externalRuleId;
	}

	public void setExternalRuleId(String externalRuleId) {
		this.externalRuleId = externalRuleId;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getRuleVersion() {
		return ruleVersion;
	}

	public void setRuleVersion(String ruleVersion) {
		this.ruleVersion = ruleVersion;
	}
}
