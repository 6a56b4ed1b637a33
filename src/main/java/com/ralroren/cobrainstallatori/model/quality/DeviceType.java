/*
 * Lists the device types. Each one pairs a code string with an Android string resource id for its
 * description, and getEnumFromCode maps a code back to its constant.
 */
package com.ralroren.cobrainstallatori.model.quality;

import com.ralroren.cobrainstallatori.R;

public enum DeviceType {
    /**
     * Placeholder entry. It has no description resource and uses -1 in place of one; isDummy
     * detects it.
     */
    DUMMY("dummy", -1),
    OBD_1X("OBD_1X", R.string.OBD_1X),
    OBD_EASYFIT("OBD_EASYFIT", R.string.OBD_EASYFIT),
    OBD_EMBEDDED("OBD_EMBEDDED", R.string.OBD_EMBEDDED);
	
	private String code;
	private int descriptionResId;
	
	DeviceType(String code, int descriptionResId) {
		this.code = code;
		this.descriptionResId = descriptionResId;
	}
	
	public String getCode() {
		return code;
	}
	
	public int getDescriptionResId() {
		return descriptionResId;
	}
	
	public static DeviceType getEnumFromCode (String code) {
		for (DeviceType obd : DeviceType.values()) {
			// The match is exact and case-sensitive. A null or unknown code matches nothing and
			// falls through to the null return.
			if (obd.getCode().equals(code)) {
				return obd;
			}
		}
		return null;
	}

	public boolean isDummy() {
		return this.equals(DUMMY);
	}
}
