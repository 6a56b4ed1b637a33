package com.ralroren.cobrainstallatori.model.ticket;

/**
 * A ticket status: its code and description. An instance without code is the spinner's "nothing
 * chosen" entry.
 */
public class TicketStatus {

	private String statusCode;
	private String statusDescription;

	public TicketStatus() {
		super();
	}

	public TicketStatus(String statusCode, String statusDescription) {
		super();
		this.statusCode = statusCode;
		this.statusDescription = statusDescription;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}
}
