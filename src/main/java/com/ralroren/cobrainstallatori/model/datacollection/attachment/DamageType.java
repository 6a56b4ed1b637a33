/*
 * Lists damage kinds by code, each with a string resource for its description, plus a DUMMY entry
 * whose resource id is -1.
 */
package com.ralroren.cobrainstallatori.model.datacollection.attachment;

import com.ralroren.cobrainstallatori.R;

public enum DamageType {

    DUMMY("dummy", -1),
    SCR("SCR", R.string.SCR_damage_type),
    DEN("DEN", R.string.DEN_damage_type),
    BRE("BRE", R.string.BRE_damage_type);

    private String code;
    private int descriptionResId;

    private DamageType(String code, int descriptionResId) {
        this.code = code;
        this.descriptionResId = descriptionResId;
    }

    public String getCode() {
        return code;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }

    /**
     * Matches the code exactly and case-sensitively; an unknown or null code returns null, since
     * equals(null) is false for every constant.
     */
    public static DamageType getEnumFromCode(String code) {
        for (DamageType type: DamageType.values()) {
            if (type.getCode().equals(code)) {
                return type;
            }
        }

        return null;
    }

    /**
     * DUMMY carries -1 instead of a real resource id, so check this before resolving a
     * description.
     */
    public boolean isDummy() {
        return equals(DUMMY);
    }
}
