/*
 * Holds a vehicle asset type as a pair of strings, a code and its description, in a mutable bean.
 * Both fields stay null until their setters are called, and no input is checked.
 */
package com.ralroren.cobrainstallatori.model.massiveinstallations;

public class VehicleType
{
    private String vehicleAssetTypeCode;

    private String vehicleAssetTypeDescription;

    public String getvehicleAssetTypeCode ()
    {
        return vehicleAssetTypeCode;
    }

    public void setvehicleAssetTypeCode (String vehicleAssetTypeCode)
    {
        this.vehicleAssetTypeCode = vehicleAssetTypeCode;
    }

    public String getvehicleAssetTypeDescription ()
    {
        return vehicleAssetTypeDescription;
    }

    public void sevehicleAssetTypeDescription (String vehicleAssetTypeDescription)
    {
        this.vehicleAssetTypeDescription = vehicleAssetTypeDescription;
    }
}
