package com.ralroren.cobrainstallatori.model.massiveinstallations;

/**
 * A car brand, made of an id and a name. An instance without name is the spinner's "nothing
 * chosen" entry.
 */
public class Brand
{
    /**
     * This is a primitive int, so an unset id reads 0 and not null.
     */
    private int brandId;

    private String brandName;

    public int getBrandId ()
    {
        return brandId;
    }

    public void setBrandId (int brandId)
    {
        this.brandId = brandId;
    }

    public String getBrandName ()
    {
        return brandName;
    }

    public void setBrandName (String brandName)
    {
        this.brandName = brandName;
    }
}
