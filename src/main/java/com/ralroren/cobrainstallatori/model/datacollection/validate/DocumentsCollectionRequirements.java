/*
 * Holds the requirements for collecting installation data: which fields to show, the most damage
 * images allowed, the mandatory attachments, the available cable colors, a tree of device
 * positions and a distance unit label. Each flag is stored as the raw string its setter received
 * and is parsed with Visibility.valueOf on every read rather than when set, so an unparseable or
 * missing value passes the setter and only surfaces when the getter runs. Most getters reduce the
 * parsed value to a boolean that is false only for NO; getFgVin and getFgPlateNumber return the
 * Visibility itself so callers can tell the non-NO values apart.
 */
package com.ralroren.cobrainstallatori.model.datacollection.validate;

import com.ralroren.cobrainstallatori.model.Color;
import com.ralroren.cobrainstallatori.model.Position;
import com.gaurav.tree.LinkedTree;

import java.util.List;

public class DocumentsCollectionRequirements {

    /**
     * Must hold a Visibility constant name spelled exactly; an unset field reaches valueOf as
     * null.
     */
    private String fgVin;

    public Visibility getFgVin() {
        return Visibility.valueOf(fgVin);
    }

    /**
     * Stores the string unchecked; any parsing problem shows up on the next getFgVin call.
     */
    public void setFgVin(String fgVin) {
        this.fgVin = fgVin;
    }

    private String fgKm;

    /**
     * Gives true for any accepted name other than NO and false for "NO"; each boolean flag getter
     * below follows the same rule.
     */
    public boolean isFgKm() {
        return !Visibility.valueOf(fgKm).equals(Visibility.NO);
    }

    public void setFgKm(String fgKm) {
        this.fgKm = fgKm;
    }

    private String fgVehicleFuel;

    public boolean isFgVehicleFuel() {
        return !Visibility.valueOf(fgVehicleFuel).equals(Visibility.NO);
    }

    public void setFgVehicleFuel(String fgVehicleFuel) {
        this.fgVehicleFuel = fgVehicleFuel;
    }

    private String fgDevicePosition;

    public boolean isFgDevicePosition() {
        return !Visibility.valueOf(fgDevicePosition).equals(Visibility.NO);
    }

    public void setFgDevicePosition(String fgDevicePosition) {
        this.fgDevicePosition = fgDevicePosition;
    }

    private String fgSensorPosition;

    public boolean isFgSensorPosition() {
        return !Visibility.valueOf(fgSensorPosition).equals(Visibility.NO);
    }

    public void setFgSensorPosition(String fgSensorPosition) {
        this.fgSensorPosition = fgSensorPosition;
    }

    private String fgPositiveBattery;

    public boolean isFgPositiveBattery() {
        return !Visibility.valueOf(fgPositiveBattery).equals(Visibility.NO);
    }

    public void setFgPositiveBattery(String fgPositiveBattery) {
        this.fgPositiveBattery = fgPositiveBattery;
    }

    private String fgPositivePrimaryColor;

    public boolean isFgPositivePrimaryColor() {
        return !Visibility.valueOf(fgPositivePrimaryColor).equals(Visibility.NO);
    }

    public void setFgPositivePrimaryColor(String fgPositivePrimaryColor) {
        this.fgPositivePrimaryColor = fgPositivePrimaryColor;
    }

    private String fgPositiveSecondaryColor;

    public boolean isFgPositiveSecondaryColor() {
        return !Visibility.valueOf(fgPositiveSecondaryColor).equals(Visibility.NO);
    }

    public void setFgPositiveSecondaryColor(String fgPositiveSecondaryColor) {
        this.fgPositiveSecondaryColor = fgPositiveSecondaryColor;
    }

    private String fgConsoleConnector;

    public boolean isFgConsoleConnector() {
        return !Visibility.valueOf(fgConsoleConnector).equals(Visibility.NO);
    }

    public void setFgConsoleConnector(String fgConsoleConnector) {
        this.fgConsoleConnector = fgConsoleConnector;
    }

    private String fgPositivePin;

    public boolean isFgPositivePin() {
        return !Visibility.valueOf(fgPositivePin).equals(Visibility.NO);
    }

    public void setFgPositivePin(String fgPositivePin) {
        this.fgPositivePin = fgPositivePin;
    }

    private String fgNegativeBattery;

    public boolean isFgNegativeBattery() {
        return !Visibility.valueOf(fgNegativeBattery).equals(Visibility.NO);
    }

    public void setFgNegativeBattery(String fgNegativeBattery) {
        this.fgNegativeBattery = fgNegativeBattery;
    }

    private String fgStarterBlockInstalled;

    public boolean isFgStarterBlockInstalled() {
        return !Visibility.valueOf(fgStarterBlockInstalled).equals(Visibility.NO);
    }

    public void setFgStarterBlockInstalled(String fgStarterBlockInstalled) {
        this.fgStarterBlockInstalled = fgStarterBlockInstalled;
    }

    /**
     * A primitive, so it reads 0 when never set.
     */
    private int maxDamageImages;

    public int getMaxDamageImages() {
        return maxDamageImages;
    }

    public void setMaxDamageImages(int maxDamageImages) {
        this.maxDamageImages = maxDamageImages;
    }

    /**
     * The getter returns the stored list itself, not a copy, so a caller's changes to it are seen
     * by every later reader; the list is null until set.
     */
    private List<AttachedDocument> mandatoryAttachedDocuments;

    public List<AttachedDocument> getMandatoryAttachedDocuments() {
        return mandatoryAttachedDocuments;
    }

    public void setMandatoryAttachedDocuments(List<AttachedDocument> mandatoryAttachedDocuments) {
        this.mandatoryAttachedDocuments = mandatoryAttachedDocuments;
    }

    /**
     * Shared the same way as mandatoryAttachedDocuments: the list is handed out as stored.
     */
    private List<Color> availableCableColor;

    public List<Color> getAvailableCableColor() {
        return availableCableColor;
    }

    public void setAvailableCableColor(List<Color> availableCableColor) {
        this.availableCableColor = availableCableColor;
    }

    /**
     * Transient, so serializers that honor the keyword neither write nor fill it; after such a
     * load it stays null until setDevicePositions is called.
     */
    private transient LinkedTree<Position> devicePositions;

    public LinkedTree<Position> getDevicePositions() {
        return devicePositions;
    }

    public void setDevicePositions(LinkedTree<Position> devicePositions) {
        this.devicePositions = devicePositions;
    }

    /**
     * Like the flags above, this flag and the console flags after it accept any string in the
     * setter and parse it on each read.
     */
    private String fgPositiveConnector;

    public boolean isFgPositiveConnector() {
        return !Visibility.valueOf(fgPositiveConnector).equals(Visibility.NO);
    }

    public void setFgPositiveConnector(String fgPositiveConnector) {
        this.fgPositiveConnector = fgPositiveConnector;
    }

    private String fgConsolePrimaryColor;

    public boolean isFgConsolePrimaryColor() {
        return !Visibility.valueOf(fgConsolePrimaryColor).equals(Visibility.NO);
    }

    public void setFgConsolePrimaryColor(String fgConsolePrimaryColor) {
        this.fgConsolePrimaryColor = fgConsolePrimaryColor;
    }

    private String fgConsoleSecondaryColor;

    public boolean isFgConsoleSecondaryColor() {
        return !Visibility.valueOf(fgConsoleSecondaryColor).equals(Visibility.NO);
    }

    public void setFgConsoleSecondaryColor(String fgConsoleSecondaryColor) {
        this.fgConsoleSecondaryColor = fgConsoleSecondaryColor;
    }

    private String fgConsolePin;

    public boolean isFgConsolePin() {
        return !Visibility.valueOf(fgConsolePin).equals(Visibility.NO);
    }

    public void setFgConsolePin(String fgConsolePin) {
        this.fgConsolePin = fgConsolePin;
    }

    private String fgColor;

    public boolean isFgColor() {
        return !Visibility.valueOf(fgColor).equals(Visibility.NO);
    }

    public void setFgColor(String fgColor) {
        this.fgColor = fgColor;
    }

    private String fgPlateNumber;

    /**
     * Returns the Visibility unreduced, as getFgVin does, so a caller can branch on each value
     * rather than only on NO versus the rest.
     */
    public Visibility getFgPlateNumber() {
        return Visibility.valueOf(fgPlateNumber);
    }

    public void setFgPlateNumber(String fgPlateNumber) {
        this.fgPlateNumber = fgPlateNumber;
    }

    /**
     * Stored and returned as given, with no parsing, unlike the flags.
     */
    private String distanceUnitLabel;

    public String getDistanceUnitLabel() {
        return distanceUnitLabel;
    }

    public void setDistanceUnitLabel(String distanceUnitLabel) {
        this.distanceUnitLabel = distanceUnitLabel;
    }
}
