package com.ralroren.cobrainstallatori.model;

/**
 * A colour offered by a spinner (cable colours from the requirements, vehicle colours from
 * VehicleColorType). An instance without code is the "nothing chosen" entry.
 */
public class Color {

	private String colorCode;
	private String colorLabel;

	public String getColorCode() {
		return colorCode;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public String getColorLabel() {
		return colorLabel;
	}

	public void setColorLabel(String colorLabel) {
		this.colorLabel = colorLabel;
	}

	/**
	 * Colours are the same when their codes are, so a probe holding only the code finds the
	 * spinner entry (ArrayAdapter.getPosition).
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		Color other = (Color) obj;
		return colorCode == null ? other.colorCode == null : colorCode.equals(other.colorCode);
	}

	@Override
	public int hashCode() {
		return colorCode == null ? 0 : colorCode.hashCode();
	}
}
