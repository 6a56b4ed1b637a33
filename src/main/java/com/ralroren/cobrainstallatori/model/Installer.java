package com.ralroren.cobrainstallatori.model;

/**
 * An installer account the logged user can work for, as login returns it and as the installer
 * table stores it.
 */
public class Installer {

	/**
	 * Local row id (_id); not part of the server data.
	 */
	private transient int id;
	private long installerId;
	private String installerCode;
	private String installerName;
	private String address;
	private String city;
	private String cap;
	private String province;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getInstallerId() {
		return installerId;
	}

	public void setInstallerId(long installerId) {
		this.installerId = installerId;
	}

	public String getInstallerCode() {
		return installerCode;
	}

	public void setInstallerCode(String installerCode) {
		this.installerCode = installerCode;
	}

	public String getInstallerName() {
		return installerName;
	}

	public void setInstallerName(String installerName) {
		this.installerName = installerName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCap() {
		return cap;
	}

	public void setCap(String cap) {
		this.cap = cap;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
