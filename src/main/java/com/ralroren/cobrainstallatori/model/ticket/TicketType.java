/*
 * Lists the kinds of ticket, each with a string key and a string resource id for its description,
 * exposed through KeyDescPair. DUMMY has neither key nor resource. Ticket stores these values in
 * parcels by ordinal, so the declared order must stay fixed.
 */
package com.ralroren.cobrainstallatori.model.ticket;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.KeyDescPair;

import java.util.ArrayList;
import java.util.List;

public enum TicketType implements KeyDescPair{
    // placeholder entry without key or description
    DUMMY(null, null),
    APPOINTMENT_ISSUE("APPOINTMENT_ISSUE", R.string.appointment_issue_android),
    BINDING_ISSUE("BINDING_ISSUE", R.string.binding_issue_android),
    ACTIVATION_ISSUE("ACTIVATION_ISSUE", R.string.activation_issue_android),
    TEST_BOX_ISSUE("TEST_BOX_ISSUE", R.string.test_box_issue_android),
    DOCUMENT_COLLECTION_ISSUE("DOCUMENT_COLLECTION_ISSUE", R.string.document_collection_issue_android);

    private String key;
    private Integer descriptionResId;

    TicketType(String key, Integer descriptionResId) {
        this.key = key;
        this.descriptionResId = descriptionResId;
    }

    /**
     * True only for DUMMY.
     */
    @Override
    public boolean isDummy() {
        return this.equals(DUMMY);
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Unboxes the Integer resource id; for DUMMY it is null, so this call throws
     * NullPointerException, and callers should check isDummy first.
     */
    @Override
    public int getDescResId() {
        return descriptionResId;
    }

    /**
     * Returns a new mutable list of all constants in declaration order, DUMMY first, so changing
     * it does not affect the enum.
     */
    public static List<TicketType> getList(){
        List<TicketType> ticketTypes = new ArrayList<>();
        for (TicketType ticketType : TicketType.values()){
            ticketTypes.add(ticketType);
        }
        return ticketTypes;
    }


}
