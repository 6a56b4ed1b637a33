/*
 * Pairs a ticket type code with its description, both as plain strings, with no link to the
 * TicketType enum.
 */
package com.ralroren.cobrainstallatori.model.ticket;

public class TicketTypFromBe {

    private String ticketTypeCode;

    private String ticketTypeDescription;


    public String getTicketTypeCode() {
        return ticketTypeCode;
    }

    public void setTicketTypeCode(String ticketTypeCode) {
        this.ticketTypeCode = ticketTypeCode;
    }

    public String getTicketTypeDescription() {
        return ticketTypeDescription;
    }

    public void setTicketTypeDescription(String ticketTypeDescription) {
        this.ticketTypeDescription = ticketTypeDescription;
    }
}
