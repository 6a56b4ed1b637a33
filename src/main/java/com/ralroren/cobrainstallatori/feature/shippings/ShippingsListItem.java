/*
 * Binds one outbound shipping to a reusable list row showing its id, its date and its status
 * description. A row holder is cached in the view's tag on first inflation. Every bind resets the
 * date visibility and the background, so a recycled row never keeps values from an earlier
 * shipping.
 */
package com.ralroren.cobrainstallatori.feature.shippings;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.shippings.OutboundShipping;
import com.ralroren.cobrainstallatori.model.shippings.ShippingStatus;
import com.ralroren.cobrainstallatori.utils.DateUtils;

public class ShippingsListItem implements ShippingsListAdapter.Item {

    private final OutboundShipping outboundShipping;

    public ShippingsListItem(OutboundShipping shipping) {
        this.outboundShipping = shipping;
    }

    @Override
    public int getViewType() {
        // Every row of this kind uses the same layout, so it reports a single view type, 0.
        return 0;
    }

    @Override
    public View getView(int position, LayoutInflater inflater, View convertView) {

        // Created on every call, but when the row is recycled it is replaced by the holder stored
        // in the tag.
        ViewHolder viewHolder = new ViewHolder();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shippings_list_row, null);
            viewHolder.rootView = (ViewGroup) convertView;
            // Saved at inflation so that a recycled row whose background was changed for a status
            // can get back the layout's original background.
            viewHolder.defaultBackground = convertView.getBackground();
            viewHolder.shippingId = convertView.findViewById(R.id.shipping_shippingId);
            viewHolder.shippingDate = convertView.findViewById(R.id.shipping_shippingDate);
            viewHolder.shippingStatus = convertView.findViewById(R.id.shipping_shippingStatus);

            convertView.setTag(viewHolder);
        } else {
            // Recycled rows always come from this method, so the tag holds a ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        bind(viewHolder);
        return convertView;
    }

    public OutboundShipping getOutboundShipping() {
        return outboundShipping;
    }

    private void bind(ViewHolder viewHolder) {
        viewHolder.shippingId.setText(String.valueOf(outboundShipping.getShippingId()));

        // A date of 0 means no date; the field is hidden, and the else branch must make it visible
        // again because the row may be recycled from a hidden one.
        if (outboundShipping.getShippingDate() == 0L){
            viewHolder.shippingDate.setVisibility(View.GONE);
        }
        else {
            // The timestamp is formatted as day/month/year; for example, 1 March 2024 shows as
            // 01/03/2024.
            viewHolder.shippingDate.setText(DateUtils.getDate(outboundShipping.getShippingDate(), "dd/MM/yyyy"));
            viewHolder.shippingDate.setVisibility(View.VISIBLE);
        }

        // Only these two statuses set a status background; others get the layout's own back.
        if (ShippingStatus.READY_TO_SHIP == ShippingStatus.parse(outboundShipping)) {
            viewHolder.rootView.setBackground(ContextCompat.getDrawable(viewHolder.rootView.getContext(), R.drawable.shipping_tos_item_list_bg));
        } else if (ShippingStatus.SHIPPED == ShippingStatus.parse(outboundShipping)) {
            viewHolder.rootView.setBackground(ContextCompat.getDrawable(viewHolder.rootView.getContext(), R.drawable.shipping_snt_item_list_bg));
        } else {
            viewHolder.rootView.setBackground(viewHolder.defaultBackground);
        }

        // The status text comes from the shipping's description, not from the parsed status used
        // for the background.
        viewHolder.shippingStatus.setText(outboundShipping.getStatusDescription());
    }

    public static class ViewHolder {
        private ViewGroup rootView;
        private Drawable defaultBackground;
        private TextView shippingId;
        private TextView shippingDate;
        private TextView shippingStatus;
    }
}
