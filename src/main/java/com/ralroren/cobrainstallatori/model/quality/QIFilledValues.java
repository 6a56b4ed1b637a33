/*
 * Serializable holder for the values filled in for a quality implementation. It stores codes, the
 * selected position and vehicle model, integer ratings, answer strings, attached images, notes, a
 * cabling code and the final diagnostic result. Each field is set and read on its own through its
 * accessor pair, and no validation or cross-field rule is applied. Equality and hashing consider
 * only operationCode, so two holders with the same operation code are equal whatever else they
 * contain.
 */
package com.ralroren.cobrainstallatori.model.quality;

import com.ralroren.cobrainstallatori.model.Position;
import com.ralroren.cobrainstallatori.model.QualityAttachedDocument;
import com.ralroren.cobrainstallatori.model.VehicleModel;

import java.io.Serializable;

public class QIFilledValues implements Serializable {

	private static final long serialVersionUID = 531862040931393920L;
	
	/**
	 * This is the only field that equals and hashCode use. Changing it while the object sits in a
	 * hash-based collection makes the object impossible to find there.
	 */
	private String operationCode;
	/**
	 * The code and description are kept as separate strings here, not as an EquipmentPresence
	 * object. Nothing keeps the two in step with each other.
	 */
	private String equipmentPresenceCode;
	private String equipmentPresenceDescription;
	private Position position;
	private VehicleModel vehicleModel;
	/**
	 * A primitive flag that defaults to false. An unset flag cannot be told apart from one set to
	 * false.
	 */
	private boolean fgManualModel;
	/**
	 * The integer ratings default to 0 until set, so a 0 cannot be told apart from an unset value.
	 * The setters enforce no range.
	 */
	private int dongleStability;

	private int easyInstallation;
	/**
	 * Stored as a raw string rather than a ResealableCoverType.
	 * ResealableCoverType.getResealableCoverType converts it back, and returns null for unknown
	 * codes.
	 */
	private String resealableCover;
	

	/**
	 * The image attachments are QualityAttachedDocument references. The setters store the object
	 * they are passed, so later changes to that object show through here.
	 */
	private QualityAttachedDocument dongleInstalledImage;
	private QualityAttachedDocument positionCoverLessImage;
	private QualityAttachedDocument positionWithCoverImage;
	/**
	 * The answer fields are free strings. No set of permitted values is checked in this class.
	 */
	private String installationShortBeep;
	private String installationLongBeep;
	private String installationECUErrors;
	private String installation4ShortBeeps;
	private String deviceOn;
	private String activationCompleted;
	private boolean fgRegistrationNotNecessary;
	private String notes;
	/**
	 * The cabling type is kept as a plain code string, not a CablingType object, so no description
	 * travels with it.
	 */
	private String cablingType;

	private String qualityImplementationCode;
	private QualityAttachedDocument panoramicImage;

	private int aestheticResult;

	public String getOperationCode() {
		return operationCode;
	}

	public void setOperationCode(String operationCode) {
		this.operationCode = operationCode;
	}

	public String getEquipmentPresenceCode() {
		return equipmentPresenceCode;
	}

	public void setEquipmentPresenceCode(String equipmentPresenceCode) {
		this.equipmentPresenceCode = equipmentPresenceCode;
	}

	public String getEquipmentPresenceDescription() {
		return equipmentPresenceDescription;
	}

	public void setEquipmentPresenceDescription (String equipmentPresenceDescription) {
		this.equipmentPresenceDescription = equipmentPresenceDescription;
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	public VehicleModel getVehicleModel() {
		return vehicleModel;
	}

	public void setVehicleModel(VehicleModel vehicleModel) {
		this.vehicleModel = vehicleModel;
	}

	public boolean isFgManualModel() {
		return fgManualModel;
	}

	public void setFgManualModel(boolean fgManualModel) {
		this.fgManualModel = fgManualModel;
	}

	public int getDongleStability() {
		return dongleStability;
	}

	public void setDongleStability(int dongleStability) {
		this.dongleStability = dongleStability;
	}

	public int getAestheticResult() {
		return aestheticResult;
	}

	public void setAestheticResult(int aestheticResult) {
		this.aestheticResult = aestheticResult;
	}

	public int getEasyInstallation() {
		return easyInstallation;
	}

	public void setEasyInstallation(int easyInstallation) {
		this.easyInstallation = easyInstallation;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public boolean isFgRegistrationNotNecessary() {
		return fgRegistrationNotNecessary;
	}

	public void setFgRegistrationNotNecessary(boolean fgRegistrationNotNecessary) {
		this.fgRegistrationNotNecessary = fgRegistrationNotNecessary;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only operationCode, which matches equals. A null code gives 31, so every holder
		// without a code falls into the same hash bucket.
		result = prime * result + ((operationCode == null) ? 0 : operationCode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		QIFilledValues other = (QIFilledValues) obj;
		// Null operation codes match each other. Two holders with no code yet are therefore equal
		// even when every other field differs.
		if (operationCode == null) {
			if (other.operationCode != null)
				return false;
		} else if (!operationCode.equals(other.operationCode))
			return false;
		return true;
	}

	public String getResealableCover() {
		return resealableCover;
	}

	public void setResealableCover(String resealableCover) {
		this.resealableCover = resealableCover;
	}

	public String getInstallationShortBeep() {
		return installationShortBeep;
	}

	public void setInstallationShortBeep(String installationShortBeep) {
		this.installationShortBeep = installationShortBeep;
	}

	public String getInstallationLongBeep() {
		return installationLongBeep;
	}

	public void setInstallationLongBeep (String installationLongBeep) {
		this.installationLongBeep = installationLongBeep;
	}

	public String getInstallationECUErrors() {
		return installationECUErrors;
	}

	public void setInstallationECUErrors(String installationECUErrors) {
		this.installationECUErrors = installationECUErrors;
	}

	public String getInstallation4ShortBeeps() {
		return installation4ShortBeeps;
	}

	public void setInstallation4ShortBeeps (String installation4ShortBeeps) {
		this.installation4ShortBeeps = installation4ShortBeeps;
	}

	public String getDeviceOn() {
		return deviceOn;
	}

	public void setDeviceOn(String deviceOn) {
		this.deviceOn = deviceOn;
	}

	public String getActivationCompleted() {
		return activationCompleted;
	}

	public void setActivationCompleted (String activationCompleted) {
		this.activationCompleted = activationCompleted;
	}

	public String getCablingType() {
		return cablingType;
	}

	public void setCablingType(String cablingType) {
		this.cablingType = cablingType;
	}

	public String getQualityImplementationCode() {
		return qualityImplementationCode;
	}

	public void setQualityImplementationCode(String qualityImplementationCode) {
		this.qualityImplementationCode = qualityImplementationCode;
	}

	public QualityAttachedDocument getPanoramicImage() {
		return panoramicImage;
	}

	public void setPanoramicImage(QualityAttachedDocument panoramicImage) {
		this.panoramicImage = panoramicImage;
	}

	public QualityAttachedDocument getDongleInstalledImage() {
		return dongleInstalledImage;
	}

	public void setDongleInstalledImage(QualityAttachedDocument dongleInstalledImage) {
		this.dongleInstalledImage = dongleInstalledImage;
	}

	public QualityAttachedDocument getPositionCoverLessImage() {
		return positionCoverLessImage;
	}

	public void setPositionCoverLessImage(QualityAttachedDocument positionCoverLessImage) {
		this.positionCoverLessImage = positionCoverLessImage;
	}

	public QualityAttachedDocument getPositionWithCoverImage() {
		return positionWithCoverImage;
	}

	public void setPositionWithCoverImage(QualityAttachedDocument positionWithCoverImage) {
		this.positionWithCoverImage = positionWithCoverImage;
	}

	/**
	 * Null until setDiagnosticCheck runs. DiagnosticCheckFinalResultType.getEnumFromCode returns
	 * null for unknown codes, so storing its result can also leave this null.
	 */
	private DiagnosticCheckFinalResultType diagnosticCheck;

	public void setDiagnosticCheck(DiagnosticCheckFinalResultType check) {
		this.diagnosticCheck = check;
	}

	public DiagnosticCheckFinalResultType getDiagnosticCheck() {
		return this.diagnosticCheck;
	}
}
