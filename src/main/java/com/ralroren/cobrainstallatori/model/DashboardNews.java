/*
 * Dashboard notification entry holding an id and an optional alert text, whose identity rests on
 * the id alone.
 */
package com.ralroren.cobrainstallatori.model;

public class DashboardNews{

	private int notificationId;
	private String alertBody;

	public DashboardNews(){}
	
	public DashboardNews(int id){
		this.notificationId = id;
	}
	
	public DashboardNews(int id, String body){
		this.notificationId = id;
		this.alertBody = body;
	}

	/**
	 * @return the notificationId
	 */
	public int getNotificationId() {
		return notificationId;
	}

	/**
	 * @param notificationId the notificationId to set
	 */
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	/**
	 * @return the alertBody
	 */
	public String getAlertBody() {
		return alertBody;
	}

	/**
	 * @param alertBody the alertBody to set
	 */
	public void setAlertBody(String alertBody) {
		this.alertBody = alertBody;
	}

	/**
	 * Equality ignores alertBody, so two entries with the same id but different texts are equal;
	 * the getClass() check rejects subclasses.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
		    return true;
		if (o == null || getClass() != o.getClass())
		    return false;
		
		DashboardNews that = (DashboardNews) o;
		
		return notificationId == that.notificationId;
	}

	/**
	 * Returns the id itself, so equal objects always hash alike.
	 */
	@Override
	public int hashCode() {
		return notificationId;
	}
	
	
}
