/*
 * Shows the detail screen for one shipping and drives the scanning of device serial numbers into
 * it. The embedded list fragment loads the shipping and calls back onDetailListUpdate, which
 * colors the header and sets up the scanner, back and confirm buttons. A scan result is accepted
 * at once if the list already holds that serial; otherwise CheckSerialNumberLoader checks it
 * first. Accepted serials collect in tempScannedSerialNumbers, which survives recreation through
 * SavedState and reaches the fragment through its Callback; on leaving, the user can store them
 * with ShippingsDAO or discard them. Confirming sends the serials of all scanned rows through a
 * second loader, and on success clears the stored serials and closes with RESULT_OK.
 */
package com.ralroren.cobrainstallatori.feature.shippings.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.data.dao.ShippingsDAO;
import com.ralroren.cobrainstallatori.model.shippings.CheckDeviceToAdd;
import com.ralroren.cobrainstallatori.model.shippings.Shipping;
import com.ralroren.cobrainstallatori.model.shippings.ShippingStatus;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.roles.FunctionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShippingDetailActivity extends TopBarFragmentActivity implements ShippingDetailFragment.Callback {

    /**
     * Registered as a field initializer so registration happens before the activity is started, as
     * the Activity Result API requires; every scanner result is routed to onScanResult.
     */
    private final ActivityResultLauncher<Intent> scanLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onScanResult);
    private ShippingDetailFragment shippingDetailFragment;
    private Shipping shipping;
    /**
     * -1 means the id is not known yet; onCreate fills it from saved state or from the launching
     * Intent.
     */
    private long shippingId = -1;
    /**
     * Serials accepted in this session that are neither confirmed nor stored yet. It stays null
     * until the first accepted serial, and getTempScannedSerialNumbers reports null as an empty
     * list.
     */
    private List<String> tempScannedSerialNumbers;
    private Button scannerBtn;
    private Button confirmBtn;

    @Override
    protected void onResume() {
        super.onResume();
        startForegroundSyncJob();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps shippingId and the unsaved session scans so a recreated activity resumes with
        // them.
        SavedState.save(outState, this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_detail);
        // Restore runs before the Intent lookup, so a saved id wins and the Intent is read only
        // when no id was saved.
        SavedState.restore(this, savedInstanceState);
        if (shippingId == -1) {
            // Throws IllegalStateException when the launching Intent lacks the shipping id extra.
            shippingId = Launcher.getShippingId(this);
        }
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);

        // get fragment
        shippingDetailFragment = (ShippingDetailFragment) getSupportFragmentManager().findFragmentById(R.id.shipping_detail_fragment);

        scannerBtn = findViewById(R.id.bt_open_scanner);
        confirmBtn = findViewById(R.id.bt_confirm_shipping);

        showTopBarNotifications();
        showTopBarOptionsButton();
        setTopBarBackButtonListener(v -> finish());
        showTopBarSosIcon();
    }

    @Override
    public void onBackPressed() {
        // Back goes through onBack so that unsaved scans raise the save/discard dialog instead of
        // being dropped silently.
        onBack();
    }

    /**
     * Return serial numbers already scanned and temporary only locally (not send yet to server)
     *
     * @return List of serial numbers
     */
    @Override
    public List<String> getTempScannedSerialNumbers() {
        // Never returns null, so the adapter's addAll of these serials always gets a list. When
        // the field is set, the live field list is returned, not a copy.
        return tempScannedSerialNumbers != null ? tempScannedSerialNumbers : Collections.emptyList();
    }

    @Override
    public void onDetailListUpdate(Shipping shipping) {
        // Called by the fragment after each non-null load. It caches the shipping for later scans
        // and re-initialises every control that depends on the shipping's status.
        this.shipping = shipping;
        initHeader(shipping);
        initOpenScannerBtn(this.shipping);
        initBackBtn();
        initConfirmBtn(this.shipping);
        // A shipping that is already READY_TO_SHIP shows the label-print reminder on every reload;
        // here OK only dismisses the dialog.
        if (ShippingStatus.READY_TO_SHIP==ShippingStatus.parse(this.shipping)){
            showLabelPrintDialog((dialog, which) -> dialog.dismiss());
        }
    }

    private void initHeader(Shipping shipping) {
        int viewColor;
        // Maps status to color: SHIPPED gives shipping_snt, READY_TO_SHIP gives shipping_tos, and
        // any other status gives VF_light_grey.
        viewColor = ShippingStatus.SHIPPED == ShippingStatus.parse(shipping) ? R.color.shipping_snt
                : (ShippingStatus.READY_TO_SHIP == ShippingStatus.parse(shipping) ? R.color.shipping_tos : R.color.VF_light_grey);

        findViewById(R.id.shipping_header).setBackground(ContextCompat.getDrawable(this, viewColor));
        ((TextView) findViewById(R.id.shipping_header_title)).setText(getString(R.string.shipping) + " " + shipping.getShippingId());
        ((TextView) findViewById(R.id.shipping_header_status)).setText(shipping.getStatusDescription());
    }

    private void initOpenScannerBtn(Shipping shipping) {
        // Scanning is offered only while the shipping is TO_CONFIRM and MOS_SHIPPING_MODIFY is
        // enabled; otherwise the button is GONE, though its listener is still set.
        boolean visibilityCondition = ShippingStatus.TO_CONFIRM == ShippingStatus.parse(shipping)
                && PFmanager.getInstance().isFunctionEnabled(FunctionType.MOS_SHIPPING_MODIFY);

        scannerBtn.setVisibility(visibilityCondition ? View.VISIBLE : View.GONE);
        scannerBtn.setOnClickListener(v -> {
            openScanner();
        });
    }

    private void initBackBtn() {
        findViewById(R.id.bt_back_shipping).setOnClickListener(v -> onBack());
    }

    private void initConfirmBtn(Shipping shipping) {
        // Counts the rows the adapter marks as scanned: stored and session serials that match a
        // device, plus scanned serials that match none.
        int scannedCount = ((ShippingDetailListAdapter) shippingDetailFragment.requireListAdapter()).getScannedItems().size();
        // Example: with a minimum of 3 and 2 scanned rows the button stays disabled; a third
        // accepted scan calls initConfirmBtn again through onAcceptedSerialDialog and enables it.
        boolean isEnabled = ShippingStatus.TO_CONFIRM == ShippingStatus.parse(shipping) && scannedCount >= shipping.getMinimumQuantityOfDevices();
        confirmBtn.setEnabled(isEnabled);
        confirmBtn.setOnClickListener(v -> {
            // Recounted when clicked, so the confirmation text shows the number of scanned rows at
            // that moment.
            int scannedCount2 = ((ShippingDetailListAdapter) shippingDetailFragment.requireListAdapter()).getScannedItems().size();
            GenericMessageDialog.newInstance(String.format(getString(R.string.shipping_scan_confirm), String.valueOf(scannedCount2)),
                    getString(R.string.button_cancel), (dialog, which) -> dialog.dismiss(),
                    getString(R.string.shipping_scan_confirm_send), (dialog, which) -> {
                        dialog.dismiss();

                        List<ShippingDeviceListItem> scannedItems = ((ShippingDetailListAdapter) shippingDetailFragment.requireListAdapter()).getScannedItems();
                        // Serials follow list order: scanned devices of the shipping first, then
                        // scanned serials that match no device.
                        ArrayList<String> serialNumbers = new ArrayList<>(scannedItems.size());
                        for (ShippingDeviceListItem item : scannedItems) {
                            serialNumbers.add(item.getSerialNumber());
                        }
                        confirmOutboundShipping(serialNumbers);
                    }).show(this, getSupportFragmentManager());
        });
    }

    private void confirmOutboundShipping(ArrayList<String> serialNumbers) {
        // restartLoader replaces any earlier confirm load under the same id, so every confirmation
        // starts a fresh request.
        LoaderManager.getInstance(this).restartLoader(R.id.confirm_outbound_shipping_loader_id,
                ConfirmOutboundShippingContentLoader.createArgs(shippingId, serialNumbers),
                createConfirmOutboundShippingLoaderCallback());
    }

    private void onBack() {
        // Only unsaved session scans trigger the dialog; with none, the activity simply closes.
        boolean hasScannedItemsToSave = tempScannedSerialNumbers != null && !tempScannedSerialNumbers.isEmpty();
        if (!hasScannedItemsToSave) {
            finish();
            return;
        }

        // The message depends on whether serials are already stored for this shipping: with none
        // stored it is shipping_scan_save_all, otherwise shipping_scan_save_session.
        int msg = ShippingsDAO.getScannedSerials(this, shippingId).isEmpty() ? R.string.shipping_scan_save_all : R.string.shipping_scan_save_session;
        GenericMessageDialog.newInstance(
                getString(msg),
                getString(R.string.button_cancel), (dialog, which) -> dialog.dismiss(),
                getString(R.string.shipping_scan_save_discard), (dialog, which) -> finish(),
                getString(R.string.save),
                (dialog, which) -> {
                    // Save stores the session list before finishing, while Discard finishes
                    // without writing, so those scans are lost.
                    ShippingsDAO.saveSerialNumbers(this, shippingId, tempScannedSerialNumbers);
                    finish();
                }
        ).show(this, getSupportFragmentManager());
    }

    // SCAN
    private void onScanResult(ActivityResult activityResult) {
        // A cancelled scan, a result without data, and a null or empty serial are all ignored
        // without feedback.
        if (activityResult.getResultCode() == RESULT_CANCELED) return;
        if (activityResult.getData() == null) return;
        String serialNumber = activityResult.getData().getStringExtra("SCAN_RESULT");
        if (serialNumber == null || serialNumber.isEmpty()) return;

        // A serial already in the list, either a device of the shipping or an earlier scan, is
        // accepted without a check; any other serial goes through CheckSerialNumberLoader.
        if (((ShippingDetailListAdapter) shippingDetailFragment.requireListAdapter()).contains(serialNumber)) {
            onAcceptedSerialDialog(serialNumber);
        } else {
            checkSerialNumber(serialNumber);
        }
    }

    private void openScanner() {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        // setPackage limits the SCAN action to components of this app's own package.
        intent.setPackage(this.getPackageName());
        // Only CODE_128 barcodes are requested, and the prompt message is passed as an empty
        // string.
        intent.putExtra("SCAN_FORMATS", "CODE_128");
        intent.putExtra("PROMPT_MESSAGE", "");
        scanLauncher.launch(intent);
    }

    // end SCAN

    private void refreshList(Shipping shipping) {
        // Rebuilds the rows from the cached shipping, the serials stored in ShippingsDAO and the
        // session list; if no shipping has loaded yet, shipping is null and the adapter just
        // empties.
        shippingDetailFragment.refreshList(shipping, ShippingsDAO.getScannedSerials(this, shippingId), tempScannedSerialNumbers);
    }

    private void checkSerialNumber(String serialNumber) {
        LoaderManager.getInstance(this)
                .restartLoader(R.id.shipping_check_serial_number_loader_id,
                        CheckSerialNumberLoader.createArgs(shippingId, serialNumber),
                        createSerialNumberLoaderCallback());
    }

    private LoaderManager.LoaderCallbacks<CheckDeviceToAdd> createSerialNumberLoaderCallback() {
        return new LoaderManager.LoaderCallbacks<CheckDeviceToAdd>() {
            @NonNull
            @Override
            public Loader<CheckDeviceToAdd> onCreateLoader(int id, @Nullable Bundle args) {
                // Shipping id and serial are read back from the args bundle built in
                // checkSerialNumber.
                long shippingId = CheckSerialNumberLoader.getShippingId(args);
                String serialNumber = CheckSerialNumberLoader.getSerialNumber(args);
                return new CheckSerialNumberLoader(ShippingDetailActivity.this, shippingId, serialNumber);
            }

            @Override
            public void onLoadFinished(@NonNull Loader<CheckDeviceToAdd> loader, @Nullable CheckDeviceToAdd result) {
                if (result != null) {
                    // A true outcome accepts the serial, which is taken from the loader's own
                    // field; a false outcome shows the message carried by the result.
                    if (result.isOutcome()) {
                        ShippingDetailActivity.this.onAcceptedSerialDialog(((CheckSerialNumberLoader) loader).serialNumber);
                    } else {
                        ShippingDetailActivity.this.showRejectedSerialDialog(result.getMessage());
                    }
                }
                // The loader is one-shot: it is destroyed once a result has been delivered, so the
                // id is free for the next scan. A null result shows no dialog at all.
                LoaderManager.getInstance(ShippingDetailActivity.this)
                        .destroyLoader(R.id.shipping_check_serial_number_loader_id);
            }

            @Override
            public void onLoaderReset(@NonNull Loader<CheckDeviceToAdd> loader) {
                // NOP
            }
        };
    }

    private LoaderManager.LoaderCallbacks<Boolean> createConfirmOutboundShippingLoaderCallback() {
        return new LoaderManager.LoaderCallbacks<Boolean>() {
            @NonNull
            @Override
            public Loader<Boolean> onCreateLoader(int id, @Nullable Bundle args) {
                long shippingId = ConfirmOutboundShippingContentLoader.getShippingId(args);
                List<String> serialNumbers = ConfirmOutboundShippingContentLoader.getDeviceSerialNumbers(args);
                return new ConfirmOutboundShippingContentLoader(ShippingDetailActivity.this, shippingId, serialNumbers);
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Boolean> loader, @Nullable Boolean result) {
                // A null or false result leaves the screen open and the stored serials untouched.
                if (result != null && result) {
                    // Once the server accepts, the locally stored serials for this shipping are
                    // deleted; the session list needs no clearing because the activity finishes on
                    // OK.
                    ShippingsDAO.deleteSerialNumbers(ShippingDetailActivity.this, shippingId);
                    showLabelPrintDialog((dialog, which) -> {
                        dialog.dismiss();
                        // Tells the launching screen that the shipping was confirmed.
                        setResult(RESULT_OK);
                        finish();
                    });
                }
                LoaderManager.getInstance(ShippingDetailActivity.this)
                        .destroyLoader(R.id.confirm_outbound_shipping_loader_id);
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Boolean> loader) {
                // NOP
            }
        };
    }

    private void onAcceptedSerialDialog(String serialNumber) {
        // Created lazily on the first accepted serial.
        if (tempScannedSerialNumbers == null) {
            tempScannedSerialNumbers = new ArrayList<>();
        }
        // A serial accepted twice is appended twice here, but the adapter's set merges the repeat
        // into a single row.
        tempScannedSerialNumbers.add(serialNumber);
        refreshList(shipping);
        if (shipping != null) {
            initConfirmBtn(shipping);
        }
        // After each accepted serial, Scan reopens the scanner for the next one and Stop just
        // closes the dialog.
        GenericMessageDialog.newInstance(
                String.format(getString(R.string.shipping_scanresult_serial_accepted), serialNumber),
                getString(R.string.stop), (dialog, which) -> dialog.dismiss(),
                getString(R.string.scan), (dialog, which) -> {
                    openScanner();
                    dialog.dismiss();
                }
        ).show(this, getSupportFragmentManager());
    }

    private void showRejectedSerialDialog(String msg) {
        GenericMessageDialog.newInstance(
                msg,
                getString(R.string.stop), (dialog, which) -> dialog.dismiss(),
                getString(R.string.scan), (dialog, which) -> {
                    openScanner();
                    dialog.dismiss();
                }
        ).show(this, getSupportFragmentManager());
    }

    /**
     * Single-button reminder; the caller chooses what OK does, which is dismiss only after a
     * reload, or finish with RESULT_OK after a confirmation.
     */
    private void showLabelPrintDialog(DialogInterface.OnClickListener listener) {
        GenericMessageDialog.newInstance(
                getString(R.string.shipping_confirm_print_label_reminder),
                getString(R.string.button_ok), listener
        ).show(this, getSupportFragmentManager());
    }

    @Override
    protected void initializeFilter() {
    }

    /**
     * Builds and reads the Intent extra that carries the shipping id to this activity.
     */
    public static class Launcher {

        private static final String EXTRA_SELECTED_SHIPPING_ID = "EXTRA_SELECTED_SHIPPING_ID";

        public static Intent createIntent(Context context, long selectedAddRecord) {
            Intent intent = new Intent(context, ShippingDetailActivity.class);
            intent.putExtra(EXTRA_SELECTED_SHIPPING_ID, selectedAddRecord);
            return intent;
        }

        public static long getShippingId(Activity activity) {
            if (!activity.getIntent().hasExtra(EXTRA_SELECTED_SHIPPING_ID)) {
                throw new IllegalStateException("shippingId not found");
            }
            // The -1 default is never returned, because the extra's presence was checked above.
            return activity.getIntent().getLongExtra(EXTRA_SELECTED_SHIPPING_ID, -1);
        }
    }

    /**
     * Each key is written only when its value is set, so restore leaves absent fields at their
     * defaults: -1 for the id and null for the session list.
     */
    public static class SavedState {

        private static final String KEY_SELECTED_SHIPPING_ID = "KEY_SELECTED_SHIPPING_ID";
        private static final String KEY_TEMP_SCANNED_SERIAL_NUMBERS = "KEY_TEMP_SCANNED_SERIAL_NUMBERS";

        public static void save(Bundle outState, ShippingDetailActivity activity) {
            if (activity.shippingId != -1) {
                outState.putLong(KEY_SELECTED_SHIPPING_ID, activity.shippingId);
            }
            if (activity.tempScannedSerialNumbers != null) {
                outState.putStringArrayList(KEY_TEMP_SCANNED_SERIAL_NUMBERS, (ArrayList) activity.tempScannedSerialNumbers);
            }
        }

        public static void restore(ShippingDetailActivity activity, Bundle savedInstanceState) {
            if (savedInstanceState == null) {
                return;
            }
            if (savedInstanceState.containsKey(KEY_SELECTED_SHIPPING_ID)) {
                activity.shippingId = savedInstanceState.getLong(KEY_SELECTED_SHIPPING_ID);
            }
            if (savedInstanceState.containsKey(KEY_TEMP_SCANNED_SERIAL_NUMBERS)) {
                activity.tempScannedSerialNumbers = savedInstanceState.getStringArrayList(KEY_TEMP_SCANNED_SERIAL_NUMBERS);
            }
        }
    }
}
