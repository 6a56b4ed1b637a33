/*
 * Holds a car model version as an integer id and a name string in a mutable bean; until set they
 * stay 0 and null.
 */
package com.ralroren.cobrainstallatori.model.massiveinstallations;

public class CarVersion
{
    private int modelVersionId;

    private String modelVersionName;

    public int getModelVersionId ()
    {
        return modelVersionId;
    }

    public void setModelVersionId (int modelVersionId)
    {
        this.modelVersionId = modelVersionId;
    }

    public String getModelVersionName ()
    {
        return modelVersionName;
    }

    public void setModelVersionName (String modelVersionName)
    {
        this.modelVersionName = modelVersionName;
    }
}
