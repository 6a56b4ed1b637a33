/*
 * Loads outbound shippings through a loader and shows them as a list with a loading dialog,
 * forwarding row taps to the host activity. onAttach requires the host to implement Callback.
 * onViewCreated styles the dividers and calls refreshList, which restarts the loader. Each restart
 * builds a new ShippingsLoader in onCreateLoader and shows the dialog. onLoadFinished fills the
 * adapter and dismisses the dialog.
 */
package com.ralroren.cobrainstallatori.feature.shippings;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.model.shippings.OutboundShipping;

import java.util.List;

public class ShippingsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<OutboundShipping>> {

    private static final int SHIPPINGS_LOADER_ID = R.id.shippings_loader_id;
    private static final String TAG = "ShippingsFragment";

    private ShippingsListAdapter shippingsListAdapter;
    private Callback callback;
    private LoadingDialog loadingDialog;

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // A host that doesn't implement Callback fails at attach time with a RuntimeException,
            // not later at the first tap.
            callback = (Callback) context;
        } catch (ClassCastException e) {
            Log.e(TAG, context.getClass().getSimpleName() + " must extend " + ShippingsFragment.Callback.class.getName());
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that a tap arriving after detach is dropped by the null check in
        // onListItemClick.
        callback = null;
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists, so the adapter survives view re-creation
        // and is ready when the loader delivers.
        shippingsListAdapter = new ShippingsListAdapter();
        setListAdapter(shippingsListAdapter);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDivider(new ColorDrawable(view.getContext().getResources().getColor(R.color.list_separator_standard)));
        getListView().setDividerHeight(1);
        // Runs on every view creation, so returning to the fragment with a new view always fetches
        // fresh data.
        refreshList();
    }

    @NonNull
    @Override
    public Loader<List<OutboundShipping>> onCreateLoader(int id, @Nullable Bundle args) {
        // Dismisses any dialog left by an earlier restart, so at most one loading dialog is on
        // screen.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog();
        loadingDialog.show(requireActivity());

        return new ShippingsLoader(requireActivity());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<OutboundShipping>> loader, List<OutboundShipping> shippings) {
        // Only results for this fragment's loader id are applied; a null list from a failed load
        // clears the rows.
        if (loader.getId() == R.id.shippings_loader_id) {

            shippingsListAdapter.setItems(shippings);
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<OutboundShipping>> loader) {
        if (loader.getId() == R.id.shippings_loader_id) {
            // On reset the adapter drops its rows, so no row keeps pointing at released data.
            shippingsListAdapter.setItems(null);
        }
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The cast holds because setItems adds only ShippingsListItem entries.
        ShippingsListItem shippingsListItem = (ShippingsListItem) shippingsListAdapter.getItem(position);
        OutboundShipping outboundShipping = shippingsListItem.getOutboundShipping();

        if (callback != null) {
            callback.onShippingClick(outboundShipping);
        }
    }

    public void refreshList() {
        // restartLoader discards any existing loader with this id and its cached list, so every
        // call triggers a new network fetch.
        LoaderManager.getInstance(this).restartLoader(R.id.shippings_loader_id, null, this);
    }

    interface Callback {
        void onShippingClick(OutboundShipping shipping);
    }

}
