/*
 * Tells normal attachments from damage attachments; each key equals its constant's name.
 */
package com.ralroren.cobrainstallatori.model.datacollection.validate;

public enum AttachedDocumentType {

    NORMAL("NORMAL"), DAMAGE("DAMAGE");

    private String key;

    private AttachedDocumentType(String keyType) {
        this.key = keyType;
    }

    public String getKey() {
        return key;
    }

    /**
     * Looks the key up case-sensitively: "DAMAGE" gives DAMAGE, while "damage", an unknown key or
     * null gives null.
     */
    public static AttachedDocumentType getAttachedDocumentType(String key) {
        for(AttachedDocumentType type:AttachedDocumentType.values()) {
            if(type.getKey().equals(key)) {
                return type;
            }
        }

        return null;
    }
}
