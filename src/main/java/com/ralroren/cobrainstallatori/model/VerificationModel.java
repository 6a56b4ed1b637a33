/*
 * Holder for a verification model id and a map from phase key to check model; the setter stores
 * the given map and the getter returns that same reference, so callers share it.
 */
package com.ralroren.cobrainstallatori.model;

import com.ralroren.cobrainstallatori.model.phases.PhaseKey;

import java.util.Map;

public class VerificationModel {

	private String verificationModelId;
	private Map<PhaseKey, CheckModel> checkModelMap;

	public String getVerificationModelId() {
		return verificationModelId;
	}

	public void setVerificationModelId(String verificationModelId) {
		this.verificationModelId = verificationModelId;
	}

	public Map<PhaseKey, CheckModel> getCheckModelMap() {
		return checkModelMap;
	}

	public void setCheckModelMap(Map<PhaseKey, CheckModel> checkModelMap) {
		this.checkModelMap = checkModelMap;
	}

}
