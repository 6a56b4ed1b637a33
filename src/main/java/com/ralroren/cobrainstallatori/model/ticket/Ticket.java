/*
 * Holds a support ticket: vehicle identifiers, callback number, body, type, attached documents,
 * and server-side status and type codes. It implements Parcelable so the object can be passed
 * between Android components. writeToParcel and the protected Parcel constructor must read and
 * write the same fields in the same order. Only part of the state travels this way, so a copy
 * rebuilt from a parcel holds just those fields.
 */
package com.ralroren.cobrainstallatori.model.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Ticket implements Parcelable{

    private long operationCode;
    private long ticketId;
    private String plateNumber;
    private String vin;
    private String phoneBackNumber;
    private String ticketBody;
    /**
     * Typed form of the ticket type, sent through the parcel as its ordinal; ticketTypeCode and
     * ticketTypeDescription are separate string fields that are not derived from it.
     */
    private TicketType ticketType;
    private String ticketTitle;
    private List<TicketAttachedDocument> attachedDocuments;
    private String ticketTypeCode;
    private String ticketStatusCode;
    private String ticketStatusDescription;

    private String ticketTypeDescription;

    public String getTicketTypeDescription() {
        return ticketTypeDescription;
    }

    public void setTicketTypeDescription(String ticketTypeDescription) {
        this.ticketTypeDescription = ticketTypeDescription;
    }

    private String tbmTicketStatus;


    private long creationDate;

    public String getTbmTicketStatus() {
        return tbmTicketStatus;
    }

    public void setTbmTicketStatus(String tbmTicketStatus) {
        this.tbmTicketStatus = tbmTicketStatus;
    }

    public String getTicketStatusCode() {
        return ticketStatusCode;
    }

    public void setTicketStatusCode(String ticketStatusCode) {
        this.ticketStatusCode = ticketStatusCode;
    }

    public String getTicketStatusDescription() {
        return ticketStatusDescription;
    }

    public void setTicketStatusDescription(String ticketStatusDescription) {
        this.ticketStatusDescription = ticketStatusDescription;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public long getTicketId() {
        return ticketId;
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }

    public String getTicketTitle() {
        return ticketTitle;
    }

    public void setTicketTitle(String ticketTitle) {
        this.ticketTitle = ticketTitle;
    }

    public String getTicketTypeCode() {
        return ticketTypeCode;
    }

    public void setTicketTypeCode(String ticketTypeCode) {
        this.ticketTypeCode = ticketTypeCode;
    }

    public Ticket() {
    }

    /**
     * Sets only the operation code; every other field keeps its default, null or 0.
     */
    public Ticket(long operationCode) {
        this.operationCode = operationCode;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getPhoneBackNumber() {
        return phoneBackNumber;
    }

    public void setPhoneBackNumber(String phoneBackNumber) {
        this.phoneBackNumber = phoneBackNumber;
    }

    public TicketType getTicketType() {
        return ticketType;
    }

    public void setTicketType(TicketType ticketType) {
        this.ticketType = ticketType;
    }

    public String getTicketBody() {
        return ticketBody;
    }

    public void setTicketBody(String ticketBody) {
        this.ticketBody = ticketBody;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public long getOperationCode() {
        return operationCode;
    }

    public void setOperationCode(long operationCode) {
        this.operationCode = operationCode;
    }

    public void setAttachedDocuments(List<TicketAttachedDocument> attachedDocuments) {
        this.attachedDocuments = attachedDocuments;
    }

    public List<TicketAttachedDocument> getAttachedDocuments() {
        return attachedDocuments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes operationCode, plateNumber, vin, phoneBackNumber, ticketType, ticketBody and
     * attachedDocuments, in that order. The ticket id, title, type and status codes and
     * descriptions, tbm status and creation date are not written, so they read back as null or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.operationCode);
        dest.writeString(this.plateNumber);
        dest.writeString(this.vin);
        dest.writeString(this.phoneBackNumber);
        // A null type is written as -1; otherwise its ordinal is written, for example
        // BINDING_ISSUE as 2, since DUMMY is 0 and APPOINTMENT_ISSUE is 1. Reordering TicketType
        // changes what a stored ordinal maps back to.
        dest.writeInt(this.ticketType == null ? -1 : this.ticketType.ordinal());
        dest.writeString(this.ticketBody);
        // Each document is written through its own writeToParcel; a null list is also handled by
        // writeTypedList.
        dest.writeTypedList(this.attachedDocuments);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; any mismatch shifts every
     * later read.
     */
    protected Ticket(Parcel in) {
        this.operationCode = in.readLong();
        this.plateNumber = in.readString();
        this.vin = in.readString();
        this.phoneBackNumber = in.readString();
        int tmpTicketType = in.readInt();
        // Reverses the ordinal encoding: -1 becomes null, and any other value indexes
        // TicketType.values(), so 2 gives BINDING_ISSUE.
        this.ticketType = tmpTicketType == -1 ? null : TicketType.values()[tmpTicketType];
        this.ticketBody = in.readString();
        // Rebuilds the list through TicketAttachedDocument.CREATOR, which must match the type
        // written by writeTypedList.
        this.attachedDocuments = in.createTypedArrayList(TicketAttachedDocument.CREATOR);
    }

    /**
     * The static CREATOR field is what Android uses to rebuild Ticket objects and arrays from a
     * parcel.
     */
    public static final Parcelable.Creator<Ticket> CREATOR = new Parcelable.Creator<Ticket>() {
        @Override
        public Ticket createFromParcel(Parcel source) {
            return new Ticket(source);
        }

        @Override
        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };
}
