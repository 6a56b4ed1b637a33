/*
 * Serializable value object that pairs an equipment presence code with its description. Equality
 * and hashing depend on the code alone, so the description never tells two instances apart.
 * Instances with equal codes collapse into one entry in hash-based collections.
 */
package com.ralroren.cobrainstallatori.model.quality;

import java.io.Serializable;

public class EquipmentPresence implements Serializable {

    private static final long serialVersionUID = -50810241517482417L;
    /**
     * Public code constant. This class never assigns it to a field or checks against it.
     */
    public static final String NOT_SUPPORTED_CODE = "NOT_SUPPORTED";
    private String equipmentPresenceCode;
    private String equipmentPresenceDescription;

    public EquipmentPresence() {
        super();
    }

    public EquipmentPresence(String equipmentPresenceCode, String equipmentPresenceDescription) {
        super();
        this.equipmentPresenceCode = equipmentPresenceCode;
        this.equipmentPresenceDescription = equipmentPresenceDescription;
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

    public void setEquipmentPresenceDescription(String equipmentPresenceDescription) {
        this.equipmentPresenceDescription = equipmentPresenceDescription;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null code hashes to 31. A non-null code hashes to 31 plus the string's hash, and any
        // int overflow wraps around silently.
        result = prime * result + ((equipmentPresenceCode == null) ? 0 : equipmentPresenceCode.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
        // plain EquipmentPresence.
        if (getClass() != obj.getClass())
            return false;
        EquipmentPresence other = (EquipmentPresence) obj;
        // The comparison is null-safe. Two null codes are equal, while a null code and a non-null
        // code are not.
        if (equipmentPresenceCode == null) {
            if (other.equipmentPresenceCode != null)
                return false;
        } else if (!equipmentPresenceCode.equals(other.equipmentPresenceCode))
            return false;
        return true;
    }


}
