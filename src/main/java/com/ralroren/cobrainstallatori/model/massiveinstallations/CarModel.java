package com.ralroren.cobrainstallatori.model.massiveinstallations;

/**
 * A car model of a brand, made of an id and a name. An instance without name is
 * the spinner's "nothing chosen" entry.
 */
public class CarModel
{
    /**
     * This is a primitive int, so an unset id reads 0 and not null.
     */
    private int modelId;

    private String modelName;

    public int getModelId ()
    {
        return modelId;
    }

    public void setModelId (int modelId)
    {
        this.modelId = modelId;
    }

    public String getModelName ()
    {
        return modelName;
    }

    public void setModelName (String modelName)
    {
        this.modelName = modelName;
    }
}
