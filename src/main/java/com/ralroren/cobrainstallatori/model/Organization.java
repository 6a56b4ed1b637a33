package com.ralroren.cobrainstallatori.model;

/**
 * An organization the user can log in to, from the versionCheck organizationList.
 */
public class Organization {

	private String code;
	private String name;
	/**
	 * True only for the spinner's placeholder entry.
	 */
	private transient boolean dummy;

	/**
	 * The placeholder entry shown first in the organization spinners ("choose an organization").
	 */
	public static Organization getDummyInstance() {
		Organization organization = new Organization();
		organization.dummy = true;
		return organization;
	}

	public boolean isDummy() {
		return dummy;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
