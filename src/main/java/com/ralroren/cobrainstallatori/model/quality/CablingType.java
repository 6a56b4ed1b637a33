/*
 * Serializable value object that pairs a cabling type code with a display description. Equality
 * and hashing depend on the code alone, so two instances with the same code but different
 * descriptions are equal and hash alike. Hash-based collections therefore treat them as a single
 * entry.
 */
package com.ralroren.cobrainstallatori.model.quality;

import java.io.Serializable;

public class CablingType implements Serializable {

    private static final long serialVersionUID = -3654510883633374660L;
    private String cablingTypeCode;
    private String cablingTypeDescription;
    /**
     * Public code constant. This class itself never assigns it to a field or compares against it.
     */
    public static final String IMPOSSIBLE_TO_INSTALL = "IMPOSSIBLE_TO_INSTALL";


    public CablingType() {
        super();
    }

    public CablingType(String cablingTypeCode, String cablingTypeDescription) {
        super();
        this.cablingTypeCode = cablingTypeCode;
        this.cablingTypeDescription = cablingTypeDescription;
    }

    public String getCablingTypeCode() {
        return cablingTypeCode;
    }

    public void setCablingTypeCode(String cablingTypeCode) {
        this.cablingTypeCode = cablingTypeCode;
    }

    public String getCablingTypeDescription() {
        return cablingTypeDescription;
    }

    public void setCablingTypeDescription(String cablingTypeDescription) {
        this.cablingTypeDescription = cablingTypeDescription;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the code, which keeps it consistent with equals. A null code adds 0, so the
        // result is 31 * 1 + 0 = 31.
        result = prime * result + ((cablingTypeCode == null) ? 0 : cablingTypeCode.hashCode());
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
        CablingType other = (CablingType) obj;
        // A null code is equal only to another null code. Otherwise String.equals compares the two
        // codes, and the descriptions are ignored.
        if (cablingTypeCode == null) {
            if (other.cablingTypeCode != null)
                return false;
        } else if (!cablingTypeCode.equals(other.cablingTypeCode))
            return false;
        return true;
    }

}
