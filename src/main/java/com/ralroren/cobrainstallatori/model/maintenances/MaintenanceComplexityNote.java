/*
 * Pairs a complexity note string with an fgCheckAutonomy integer in a mutable bean.
 */
package com.ralroren.cobrainstallatori.model.maintenances;

public class MaintenanceComplexityNote
{
    private String complexityNote;
    private int fgCheckAutonomy;

    public String getComplexityNote ()
    {
        return complexityNote;
    }

    public void setComplexityNote (String complexityNote)
    {
        this.complexityNote = complexityNote;
    }

    /**
     * Exposes the fgCheckAutonomy field under the name ComplexityAutonomy; the setter uses the
     * same name.
     */
    public int getComplexityAutonomy ()
    {
        return fgCheckAutonomy;
    }

    public void setComplexityAutonomy (int fgCheckAutonomy)
    {
        this.fgCheckAutonomy = fgCheckAutonomy;
    }
}
