package com.ralroren.cobrainstallatori.model.datacollection.validate;

import com.ralroren.cobrainstallatori.model.QualityAttachedDocument;

import java.util.List;

/**
 * Wraps one list of damage pictures. The list is null until set, and the getter returns the stored
 * list itself, not a copy.
 */
public class VehicleDamagePicture {

	/** The vehicle damage picture list. */
	private List<QualityAttachedDocument> vehicleDamagePictureList;

	/**
	 * Gets the vehicle damage picture list.
	 *
	 * @return the vehicle damage picture list
	 */
	public List<QualityAttachedDocument> getVehicleDamagePictureList() {
		return vehicleDamagePictureList;
	}

	/**
	 * Sets the vehicle damage picture list.
	 *
	 * @param vehicleDamagePictureList the new vehicle damage picture list
	 */
	public void setVehicleDamagePictureList(List<QualityAttachedDocument> vehicleDamagePictureList) {
		this.vehicleDamagePictureList = vehicleDamagePictureList;
	}
}
