/*
 * Builds the list row that shows a date as dd/MM/yyyy, reusing a recycled row through a holder
 * kept in its tag when one is passed in.
 */
package com.ralroren.cobrainstallatori.feature.test.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.utils.DateUtils;

import java.util.Date;

/**
 * The header which will contain the date
 */
class Header implements Item {

    private final Date date;
    private int position;
    private boolean isSelectedDay;

    public Header(Date date, int position, boolean isSelectedDay) {
        this.date = date;
        this.position = position;
        this.isSelectedDay = isSelectedDay;
    }

    public int getPosition() { return position; }

    public Date getDate() { return date; }

    @Override
    public int getViewType() {
        // Reports the RowType.HEADER_ITEM ordinal, which differs from the LIST_ITEM ordinal of
        // OperationListItem, so the two row layouts are kept apart.
        return RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(final int position, LayoutInflater inflater, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a fresh view is inflated and has its TextView looked up. The holder is stored as
        // the tag, so later calls with this recycled view skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.operation_list_header, parent, false);
            holder.date = (TextView) convertView.findViewById(R.id.operation_header_date);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.date.setText(DateUtils.parseDate("dd/MM/yyyy", date));

        return convertView;
    }

    private static final class ViewHolder {
        TextView date;
    }
}
