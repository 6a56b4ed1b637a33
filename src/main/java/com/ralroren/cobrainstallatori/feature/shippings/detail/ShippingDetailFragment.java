/*
 * Lists the devices of one shipping and starts loading the shipping with ShippingDetailListLoader
 * as soon as its view exists. On attach it requires the host to implement Callback and reads the
 * shipping id from the host's Intent. A finished load fills the adapter with the loaded devices,
 * the serials stored in ShippingsDAO and the host's session serials, then passes the shipping to
 * the host through onDetailListUpdate. After that the host pushes further refreshes through
 * refreshList. A LoadingDialog stays up from loader creation until the result arrives.
 */
package com.ralroren.cobrainstallatori.feature.shippings.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.data.dao.ShippingsDAO;
import com.ralroren.cobrainstallatori.model.shippings.Shipping;

import java.util.Collections;
import java.util.List;

public class ShippingDetailFragment extends ListFragment {

    private static final String TAG = "ShippingDetailFragment";

    private static final int SHIPPING_DETAIL_LOADER_ID = R.id.shipping_detail_loader_id;

    private long shippingId;
    private ShippingDetailListAdapter shippingDetailListAdapter;
    private Callback callback;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onViewCreated starts the load, so the adapter already exists when
        // the load result arrives.
        shippingDetailListAdapter = new ShippingDetailListAdapter();
        setListAdapter(shippingDetailListAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;
        try {
            // The host must implement Callback; otherwise the cast failure is logged and rethrown,
            // so attaching fails.
            this.callback = (Callback) context;
        } catch (final ClassCastException e) {
            Log.e(TAG, context.getClass().getSimpleName() + " must extend " + Callback.class.getName());
            throw new RuntimeException(e);
        }
        // The id comes from the host's Intent, and the call throws if the extra is missing.
        shippingId = ShippingDetailActivity.Launcher.getShippingId(activity);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDivider(new ColorDrawable(view.getContext().getResources().getColor(R.color.list_separator_standard)));
        getListView().setDividerHeight(1);
        // Loading restarts every time the view is created, replacing any earlier load under the
        // same id.
        restartLoader();
    }

    @Override
    public void onDetach() {
        this.callback = null;
        super.onDetach();
    }

    public void refreshList(Shipping shipping, List<String> serialNumbers, List<String> tempSerialNumbers) {
        shippingDetailListAdapter.setItems(shipping, serialNumbers, tempSerialNumbers);
    }

    private void restartLoader() {
        LoaderManager.getInstance(this)
                .restartLoader(SHIPPING_DETAIL_LOADER_ID,
                        ShippingDetailListLoader.createArgs(shippingId),
                        createShippingLoaderCallback());
    }

    private LoaderManager.LoaderCallbacks<Shipping> createShippingLoaderCallback() {
        return new LoaderManager.LoaderCallbacks<Shipping>() {

            @NonNull
            @Override
            public Loader<Shipping> onCreateLoader(int id, @Nullable Bundle args) {
                // The dialog is shown here when the loader is created and dismissed in
                // onLoadFinished.
                loadingDialog = new LoadingDialog();
                loadingDialog.show(ShippingDetailFragment.this.requireActivity());
                long shippingId = ShippingDetailListLoader.getShippingId(args);
                return new ShippingDetailListLoader(ShippingDetailFragment.this.requireActivity(), shippingId);
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Shipping> loader, @Nullable Shipping result) {
                if (result == null) {
                    // A null shipping empties the list, and the host is not told.
                    refreshList(null, Collections.emptyList(), Collections.emptyList());
                } else {
                    refreshList(result,
                            ShippingsDAO.getScannedSerials(requireContext(), shippingId),
                            callback.getTempScannedSerialNumbers());
                    if (callback != null) {
                        callback.onDetailListUpdate(result);
                    }
                }
                loadingDialog.dismiss();
                // Destroying the finished loader means the next restartLoader builds a new loader,
                // which also shows a new loading dialog.
                LoaderManager.getInstance(ShippingDetailFragment.this).destroyLoader(SHIPPING_DETAIL_LOADER_ID);
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Shipping> loader) {
                // NOP
            }
        };
    }

    /**
     * Contract the host fulfils: it supplies the session serials and receives each shipping that
     * loads successfully.
     */
    interface Callback {

        List<String> getTempScannedSerialNumbers();

        void onDetailListUpdate(Shipping shipping);
    }
}
