/*
 * Names the pictures the app handles, giving each a base file name and an extension taken from the
 * JPG image format suffix. getCompleteFileName joins the two, so a picture's full file name is its
 * base name followed by that suffix.
 */
package com.ralroren.cobrainstallatori.model.datacollection;

import com.ralroren.cobrainstallatori.utils.ImageUtils;

public enum PictureType {

    VALIDATION_IMG(null, "VALIDATION_IMG"),
    VALIDATION_DAMAGE_IMG(null, "VALIDATION_DAMAGE_IMG"),
    OBD_PANORAMIC("obd_panoramic"),
    OBD_COVERLESS("obd_coverless"),
    OBD_WITH_COVER("obd_with_cover"),
    OBD_DONGLE_INSTALLED("obd_dongle_installed"),
    TICKET_IMG("TICKET_IMG");

    private String contractName;
    private String fileName;
    private String fileExt;

    /**
     * Used by the two validation constants, which pass null as the contract name.
     */
    private PictureType(String contractName, String fileName) {
        this.contractName = contractName;
        this.fileName = fileName;
        this.fileExt = ImageUtils.ImageFormat.JPG.getSuffix();
    }

    private PictureType(String contractName, String fileName, String fileExt) {
        this.contractName = contractName;
        this.fileName = fileName;
    }

    /**
     * Leaves contractName null, so getContractName also returns null for every constant built
     * here.
     */
    private PictureType(String fileName) {
        this.fileName = fileName;
        this.fileExt = ImageUtils.ImageFormat.JPG.getSuffix();
    }

    public String getContractName() {
        return contractName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCompleteFileName() {
        return fileName + fileExt;
    }

    public String getFileExt() {
        return fileExt;
    }
}
