package com.ralroren.cobrainstallatori.model.datacollection.validate;

import com.ralroren.cobrainstallatori.model.QualityAttachedDocument;

/**
 * Groups the four side images and the damage pictures of one vehicle. There is no constructor, so
 * all five fields are null until their setters run.
 */
public class Vehicle {

	/** front vehicle image. */
	private QualityAttachedDocument frontImage;
	
	/** rear vehicle image. */
	private QualityAttachedDocument rearImage;
	
	/** left vehicle image. */
	private QualityAttachedDocument leftImage;
	
	/** right vehicle image. */
	private QualityAttachedDocument rightImage;
	
	/** vehicle damage picture. */
	private VehicleDamagePicture vehicleDamagePicture;
	
	/**
	 * Gets the front image.
	 *
	 * @return the front image
	 */
	public QualityAttachedDocument getFrontImage() {
		return frontImage;
	}

	/**
	 * Sets the front image.
	 *
	 * @param frontImage the new front image
	 */
	public void setFrontImage(QualityAttachedDocument frontImage) {
		this.frontImage = frontImage;
	}

	/**
	 * Gets the rear image.
	 *
	 * @return the rear image
	 */
	public QualityAttachedDocument getRearImage() {
		return rearImage;
	}

	/**
	 * Sets the rear image.
	 *
	 * @param rearImage the new rear image
	 */
	public void setRearImage(QualityAttachedDocument rearImage) {
		this.rearImage = rearImage;
	}

	/**
	 * Gets the left image.
	 *
	 * @return the left image
	 */
	public QualityAttachedDocument getLeftImage() {
		return leftImage;
	}

	/**
	 * Sets the left image.
	 *
	 * @param leftImage the new left image
	 */
	public void setLeftImage(QualityAttachedDocument leftImage) {
		this.leftImage = leftImage;
	}

	/**
	 * Gets the right image.
	 *
	 * @return the right image
	 */
	public QualityAttachedDocument getRightImage() {
		return rightImage;
	}

	/**
	 * Sets the right image.
	 *
	 * @param rightImage the new right image
	 */
	public void setRightImage(QualityAttachedDocument rightImage) {
		this.rightImage = rightImage;
	}

	/**
	 * Gets the vehicle damage picture.
	 *
	 * @return the vehicle damage picture
	 */
	public VehicleDamagePicture getVehicleDamagePicture() {
		// May return null. The individual damage pictures sit in the list inside this object, and
		// that list may itself be null.
		return vehicleDamagePicture;
	}

	/**
	 * Sets the vehicle damage picture.
	 *
	 * @param vehicleDamagePicture the new vehicle damage picture
	 */
	public void setVehicleDamagePicture(VehicleDamagePicture vehicleDamagePicture) {
		// Keeps the reference passed in, null included.
		this.vehicleDamagePicture = vehicleDamagePicture;
	}
}
