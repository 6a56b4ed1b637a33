/*
 * Binds a list of Ticket objects to ticket_management_list_row rows for the ticket list. The list
 * is replaced as a whole through setObjects. Each row is rebuilt from its Ticket through a
 * ViewHolder, so recycled rows do not look their views up again.
 */
package com.ralroren.cobrainstallatori.feature.ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.ticket.Ticket;
import com.ralroren.cobrainstallatori.model.ticket.TicketStatus;
import com.ralroren.cobrainstallatori.utils.DateUtils;

import java.util.ArrayList;

/**
 * Rows of the ticket list: id and title, type, status and creation date of each ticket.
 */
public class TicketManagementAdapter extends BaseAdapter {

    private ArrayList<Ticket> itemsToShow = new ArrayList<>();
    private LayoutInflater mInflater;

    public TicketManagementAdapter(Context context) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the given list itself, not a copy, and redraws; the adapter starts with an empty list
     * so it can be shown before the first load.
     */
    public void setObjects(ArrayList<Ticket> items) {
        this.itemsToShow = items;
        notifyDataSetChanged();
    }

    public Ticket getTicket(int position) {
        return itemsToShow.get(position);
    }

    @Override
    public int getCount() {
        return itemsToShow.size();
    }

    @Override
    public Object getItem(int position) {
        return itemsToShow.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the ticket ids.
        return itemsToShow.get(position).getTicketId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ticket_management_list_row, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.ticket_row_title);
            holder.type = (TextView) convertView.findViewById(R.id.ticket_row_type);
            holder.status = (TextView) convertView.findViewById(R.id.ticket_row_status);
            holder.date = (TextView) convertView.findViewById(R.id.ticket_row_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Ticket ticket = itemsToShow.get(position);

        // Ticket 42 titled "No signal" shows as "42 - No signal"; without a title it shows just
        // "42".
        holder.title.setText(ticket.getTicketTitle() != null
                ? ticket.getTicketId() + " - " + ticket.getTicketTitle() : String.valueOf(ticket.getTicketId()));
        holder.type.setText(ticket.getTicketTypeDescription());

        // As in the detail: the status description, else the TBM status looked up in KEY_STATUS.
        String status = ticket.getTicketStatusDescription();
        // When KEY_STATUS has no entry for the TBM code, the code itself is shown; with no
        // description and no TBM status the text is null.
        if (status == null && ticket.getTbmTicketStatus() != null) {
            TicketStatus tbmStatus = TicketManagementListFragment.KEY_STATUS.get(ticket.getTbmTicketStatus());
            status = tbmStatus != null ? tbmStatus.getStatusDescription() : ticket.getTbmTicketStatus();
        }
        holder.status.setText(status);

        // A creation date of 0 means none; the empty text also clears a date left in a recycled
        // row.
        holder.date.setText(ticket.getCreationDate() != 0L ? DateUtils.getDate(ticket.getCreationDate(), "dd/MM/yyyy") : "");

        return convertView;
    }

    /**
     * Caches the four text views of a row, stored as the row's tag.
     */
    private static final class ViewHolder {
        TextView title;
        TextView type;
        TextView status;
        TextView date;
    }
}
