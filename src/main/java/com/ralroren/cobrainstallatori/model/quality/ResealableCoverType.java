/*
 * Lists the resealable cover answers. Each one pairs a code with an Android string resource id,
 * and getResealableCoverType maps a code back to its constant.
 */
package com.ralroren.cobrainstallatori.model.quality;

import com.ralroren.cobrainstallatori.R;

public enum ResealableCoverType {
	/**
	 * Placeholder that uses -1 in place of a real resource id. Check isDummy before passing
	 * getDescriptionResId on.
	 */
	DUMMY("dummy", -1),
	YES("YES", R.string.yes),
	NO("NO", R.string.no),
	NOT_PRESENT("NOT_PRESENT", R.string.qi_resealable_position_not_present_android);
	
	private String code;
	private int descriptionResId;
	
	ResealableCoverType (String code, int descriptionResId) {
		this.code = code;
		this.descriptionResId = descriptionResId;
	}

	public boolean isDummy() {
		return this.equals(DUMMY);
	}

	public String getCode () {
		return code;
	}
	
	public int getDescriptionResId () {
		return descriptionResId;
	}
	
	public static ResealableCoverType getResealableCoverType (String code) {
		for (ResealableCoverType resealableCoverType : ResealableCoverType.values()) {
			// The match is exact and case-sensitive. Null or unknown codes match nothing and end
			// in the null return.
			if (resealableCoverType.getCode().equals(code))
				return resealableCoverType;
		}
		return null;
	}
}
