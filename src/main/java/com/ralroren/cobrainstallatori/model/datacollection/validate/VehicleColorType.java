package com.ralroren.cobrainstallatori.model.datacollection.validate;

import com.ralroren.cobrainstallatori.R;

/**
 * For the hyphenated colours the code differs from the constant name, e.g. BLUE_GREEN has code
 * "BLUE-GREEN", so valueOf cannot look a colour up by its code.
 */
public enum VehicleColorType {
	BEIGE("BEIGE", R.string.BEIGE),
	BLACK("BLACK", R.string.BLACK),
	BLUE("BLUE", R.string.BLUE),
	BLUE_GREEN("BLUE-GREEN", R.string.BLUE_GREEN),
	BRONZE("BRONZE", R.string.BRONZE),
	BURGUNDY("BURGUNDY", R.string.BURGUNDY),
	CHROMAFLAIR("CHROMAFLAIR", R.string.CHROMAFLAIR),
	GOLD("GOLD", R.string.GOLD),
	GRAY("GRAY", R.string.GRAY),
	GRAY_BLUE("GRAY-BLUE", R.string.GRAY_BLUE),
	GRAY_GREEN("GRAY-GREEN", R.string.GRAY_GREEN),
	GREEN("GREEN", R.string.GREEN),
	MAGENTA("MAGENTA", R.string.MAGENTA),
	MAROON("MAROON", R.string.MAROON),
	MULTICOLOR("MULTICOLOR", R.string.MULTICOLOR),
	OLIVE("OLIVE", R.string.OLIVE),
	ORANGE("ORANGE", R.string.ORANGE),
	PINK("PINK", R.string.PINK),
	PURPLE("PURPLE", R.string.PURPLE),
	RED("RED", R.string.RED),
	SAND("SAND", R.string.SAND),
	SILVER("SILVER", R.string.SILVER),
	WHITE("WHITE", R.string.WHITE),
	YELLOW("YELLOW", R.string.YELLOW);

	/** The code. */
	private String code;

	/** The description resource identifier. */
	private int descriptionResId;

	/**
	 * Instantiates a new vehicle color type.
	 *
	 * @param code the code
	 * @param descriptionResId the description resource identifier
	 */
	private VehicleColorType(String code, int descriptionResId) {
		this.code = code;
		this.descriptionResId = descriptionResId;
	}
	
	/**
	 * Gets the code.
	 *
	 * @return the code
	 */
	public String getCode() {
		return code;
	}
	
	/**
	 * Gets the description res id.
	 *
	 * @return the description res id
	 */
	public int getDescriptionResId() {
		return descriptionResId;
	}

	/**
	 * Gets the vehicle color type with the given code.
	 *
	 * @param code the code
	 * @return the matching vehicle color type, or null if none matches
	 */
	public static VehicleColorType getResealableCoverType(String code) {
		// Linear scan comparing codes exactly and case-sensitively. An unknown code, a lowercase
		// "blue" or a null code all give null, since equals with a null argument returns false.
		VehicleColorType ret = null;
		for(VehicleColorType rct : VehicleColorType.values()) {
			if(rct.getCode().equals(code)) {
				ret = rct;
				break;
			}
		}
		return ret;
	}
}
