package com.ralroren.cobrainstallatori.model;

import java.io.Serializable;

/**
 * An installation position (device, sensor or OBD position). In the device positions tree each
 * node is a Position; a Position without code is the spinners' "nothing chosen" entry.
 */
public class Position implements Serializable {

	private static final long serialVersionUID = 2203914735540931826L;

	private String positionCode;
	private String positionDescription;

	public Position() {
		super();
	}

	public Position(String positionCode, String positionDescription) {
		super();
		this.positionCode = positionCode;
		this.positionDescription = positionDescription;
	}

	public String getPositionCode() {
		return positionCode;
	}

	public void setPositionCode(String positionCode) {
		this.positionCode = positionCode;
	}

	public String getPositionDescription() {
		return positionDescription;
	}

	public void setPositionDescription(String positionDescription) {
		this.positionDescription = positionDescription;
	}

	/**
	 * Positions are the same when their codes are, so a position rebuilt from a stored code finds
	 * its node in the tree and its entry in the spinners.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		Position other = (Position) obj;
		return positionCode == null ? other.positionCode == null : positionCode.equals(other.positionCode);
	}

	@Override
	public int hashCode() {
		return positionCode == null ? 0 : positionCode.hashCode();
	}
}
