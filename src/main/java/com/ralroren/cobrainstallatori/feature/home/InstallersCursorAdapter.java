/*
 * Fills the installer list rows from a cursor, showing the name, the address and a "city
 * (province) - cap" line. It highlights the row whose _ID matches the selected local id. The
 * adapter starts with no cursor, and InstallersListFragment swaps cursors in as the loader
 * delivers them. Each row caches its text views in a ViewHolder stored as the view's tag.
 */
package com.ralroren.cobrainstallatori.feature.home;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralroren.cobrainstallatori.R;

public class InstallersCursorAdapter extends CursorAdapter {

    private final LayoutInflater fInflater;
    /**
     * Holds the local _ID of the selected row, not its installerId column. It stays at 0 until
     * setSelectedInstaller is called.
     */
    private int selectedInstallerLocalId;

    public InstallersCursorAdapter(Context context) {
        // The adapter starts without a cursor. The flag registers a content observer on whatever
        // cursor is swapped in later.
        super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
        this.fInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final View view;
        ViewHolder holder;
        view = fInflater.inflate(R.layout.installer_list_row,
                parent, false);
        holder = new ViewHolder();
        holder.installerName = (TextView) view
                .findViewById(R.id.installer_name);
        holder.installerAddress = (TextView) view
                .findViewById(R.id.installer_address);
        holder.installerCityProv = (TextView) view
                .findViewById(R.id.installer_city_prov);
        // The holder kept in the tag lets bindView reuse a row without looking up the three text
        // views again.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        ViewHolder holder;
        holder = (ViewHolder) view.getTag();

        final String installerName = cursor.getString(
                cursor.getColumnIndex("installerName"));
        final String installerAddress = cursor.getString(
                cursor.getColumnIndex("address"));
        final String installerCity = cursor.getString(
                cursor.getColumnIndex("city"));
        final String installerProv = cursor.getString(
                cursor.getColumnIndex("province"));
        final String installerCap = cursor.getString(
                cursor.getColumnIndex("cap"));

        // Both branches set the background, the name colour and the arrow, because a recycled row
        // still carries the look of the last row it showed.
        if (this.selectedInstallerLocalId == cursor.getInt(cursor.getColumnIndex(BaseColumns._ID))) {
            view.setBackgroundResource(R.drawable.installer_list_selected_back_selector);
            holder.installerName.setTextColor(ContextCompat.getColor(context, R.color.red_vodafone));
            view.findViewById(R.id.arrow_selected_item).setVisibility(View.VISIBLE);
        } else {
            view.setBackgroundResource(R.drawable.installer_list_back_1_selector);
            holder.installerName.setTextColor(ContextCompat.getColor(context, R.color.black));
            view.findViewById(R.id.arrow_selected_item).setVisibility(View.GONE);
        }

        // title
        holder.installerName.setText(installerName);
        // detail
        holder.installerAddress.setText(installerAddress);

        // For example, city "Town", province "PR" and cap "12345" give "Town (PR) - 12345".
        String cityProv = installerCity + " (" + installerProv + ") - "
                + installerCap;
        holder.installerCityProv.setText(cityProv);
    }

    /**
     * Moves the shared cursor to the given position and returns that row's installerId column, or
     * -1 when the position is out of range.
     */
    public int getInstallerId(final int position) {
        Cursor cursor = getCursor();
        if (cursor.moveToPosition(position)) {
            return cursor.getInt(cursor.getColumnIndex("installerId"));
        }
        return -1;
    }

    /**
     * notifyDataSetChanged rebinds the visible rows, so the highlight moves to the new row.
     */
    public void setSelectedInstaller(final int selectedInstallerLocalId) {
        this.selectedInstallerLocalId = selectedInstallerLocalId;
        notifyDataSetChanged();
    }

    private static final class ViewHolder {
        TextView installerName;
        TextView installerAddress;
        TextView installerCityProv;
    }
}
