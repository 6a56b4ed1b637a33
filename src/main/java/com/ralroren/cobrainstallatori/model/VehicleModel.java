/*
 * Serializable vehicle model record with id, description, year and a survey availability flag;
 * equality and hashing use only modelId, while toString prints every field.
 */
package com.ralroren.cobrainstallatori.model;

import java.io.Serializable;

public class VehicleModel implements Serializable {

	private static final long serialVersionUID = -742354681281720746L;

	private long modelId;
	private String modelDescription;

	private boolean modelAvailableToSurvey;

	/**
	 * @return the modelDescription
	 */
	public String getModelDescription() {
		return modelDescription;
	}

	/**
	 * @param modelDescription
	 *            the modelDescription to set
	 */
	public void setModelDescription(String modelDescription) {
		this.modelDescription = modelDescription;
	}

	/**
	 * @param modelYear
	 *            the modelYear to set
	 */
	public void setModelYear(int modelYear) {
		this.modelYear = modelYear;
	}

	public void setModelId(long modelId) {
		this.modelId = modelId;
	}

	public long getModelId() {
		return modelId;
	}

	public boolean isModelAvailableToSurvey() {
		return modelAvailableToSurvey;
	}

	public void setModelAvailableToSurvey(boolean modelAvailableToSurvey) {
		this.modelAvailableToSurvey = modelAvailableToSurvey;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into 32 bits by XORing its high and low halves, then applies the
		// 31-based formula; for example, id 5 gives 31 + 5 = 36.
		result = prime * result + (int) (modelId ^ (modelId >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		VehicleModel other = (VehicleModel) obj;
		// Description, year and flag are ignored, so two models with the same id are equal even
		// when their other fields differ.
		if (modelId != other.modelId) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return "VehicleModel [modelId=" + modelId + ", modelDescription=" + modelDescription + ", modelYear=" + modelYear + ", modelAvailableToSurvey=" + modelAvailableToSurvey + "]";
	}

	/**
	 * Declared after toString, but field order has no effect; it stays 0 until setModelYear is
	 * called.
	 */
	private int modelYear;

	public int getModelYear() {
		return modelYear;
	}

}
