/*
 * Holds a document attached to a ticket: what was requested, a file name and the image content as
 * a string. Equality and hashing depend only on the file name. It is Parcelable, so it can travel
 * inside Ticket's parcel as a typed list.
 */
package com.ralroren.cobrainstallatori.model.ticket;

import android.os.Parcel;
import android.os.Parcelable;

public class TicketAttachedDocument implements Parcelable {

    private String requestedDocumentDescription;
    private String fileName;
    private String byteImage;

    // UI-only flag, not serialized
    private transient boolean displayImage;

    public TicketAttachedDocument() {
    }

    /**
     * Creates an entry that describes a requested document, with no file or image yet.
     */
    public TicketAttachedDocument(String requestedDocumentDescription) {
        this.requestedDocumentDescription = requestedDocumentDescription;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getByteImage() {
        return byteImage;
    }

    public void setByteImage(String byteImage) {
        this.byteImage = byteImage;
    }

    public String getRequestedDocumentDescription() {
        return requestedDocumentDescription;
    }

    public void setRequestedDocumentDescription(String requestedDocumentDescription) {
        this.requestedDocumentDescription = requestedDocumentDescription;
    }


    public boolean isDisplayImage() {
        return displayImage;
    }

    public void setDisplayImage(boolean displayImage) {
        this.displayImage = displayImage;
    }

    /**
     * Compares only fileName: two documents with the same file name are equal even if their
     * descriptions or images differ, and two documents with no file name are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TicketAttachedDocument that = (TicketAttachedDocument) o;

        return fileName != null ? fileName.equals(that.fileName) : that.fileName == null;

    }

    /**
     * Hashes only fileName so it stays consistent with equals; a null file name hashes to 0.
     */
    @Override
    public int hashCode() {
        return fileName != null ? fileName.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the description, file name and image string in the order the Parcel constructor reads
     * them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.requestedDocumentDescription);
        dest.writeString(this.fileName);
        dest.writeString(this.byteImage);
    }

    protected TicketAttachedDocument(Parcel in) {
        this.requestedDocumentDescription = in.readString();
        this.fileName = in.readString();
        this.byteImage = in.readString();
    }

    /**
     * The static CREATOR field rebuilds documents from a parcel; Ticket uses it with
     * createTypedArrayList.
     */
    public static final Parcelable.Creator<TicketAttachedDocument> CREATOR = new Parcelable.Creator<TicketAttachedDocument>() {
        @Override
        public TicketAttachedDocument createFromParcel(Parcel source) {
            return new TicketAttachedDocument(source);
        }

        @Override
        public TicketAttachedDocument[] newArray(int size) {
            return new TicketAttachedDocument[size];
        }
    };
}
