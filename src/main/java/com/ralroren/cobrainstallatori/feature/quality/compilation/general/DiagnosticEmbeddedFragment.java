/*
 * Child fragment that runs a device check in three steps: scan the serial, init the device through
 * a VERIFY call that returns a correlation id, then perform the check through a DIAGNOSTIC call.
 * Serial, correlation id, process status and device type live in the parent fragment via
 * Callbacks, so a recreated view is rebuilt from them. Every request restarts one shared loader,
 * and onLoadFinished routes the result by the loader's service type to the verify or diagnostic
 * handler. A WAIT response posts a LOOP request 5 s later until 15 minutes have passed since the
 * button press, and after that it is treated as KO. One loading dialog is created with the first
 * loader and is dismissed on each outcome that ends polling.
 */
package com.ralroren.cobrainstallatori.feature.quality.compilation.general;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.feature.quality.QualityImplementationHelper;
import com.ralroren.cobrainstallatori.feature.quality.compilation.loader.ElectricalCheckVerifyEmbeddedLoader;
import com.ralroren.cobrainstallatori.model.quality.CheckDiagnosticResultMessageType;
import com.ralroren.cobrainstallatori.model.quality.DeviceType;
import com.ralroren.cobrainstallatori.model.quality.ElectricalCheckActionType;
import com.ralroren.cobrainstallatori.model.quality.ElectricalCheckResponseType;
import com.ralroren.cobrainstallatori.model.quality.QIelectricalCheckResponse;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.LoaderResult;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

public class DiagnosticEmbeddedFragment extends Fragment implements LoaderManager.LoaderCallbacks<LoaderResult<QIelectricalCheckResponse>> {

    private static final String TAG = DiagnosticEmbeddedFragment.class.getSimpleName();

    /**
     * Parent fragment, set in onAttach; it owns all process state, so this fragment keeps none of
     * it across view recreation.
     */
    protected Callbacks callbacks;

    /* loaders ids */
    private static final int CHECK_VERIFY_EMBEDDED_LOADER = R.id.qi_electrical_check_verify_embedded_loader_id;

    /**
     * Package-private; the scan intent is started by the parent with this code, so the result is
     * delivered to the parent and not to this fragment.
     */
    static int SCANNER_REQUEST_CODE = 123;

    /**
     * Polling limit, 15 * 60 * 1000 = 900000 ms, measured from the startTime set by resetTimer.
     */
    private static final long MAX_TIME_WAITING = 15 * 60 * 1000; // 15 min in milliseconds

    // scan view
    private TextView serialText;
    private Button scanButton;

    // check diagnostic view
    private Button initDeviceButton;
    private Button performCheckButton;
    private ImageView icoCheckResult;
    private TextView resultLabel;

    private LoadingDialog loadingDialog;
    /**
     * Schedules the delayed LOOP requests; its pending posts are removed in onDetach.
     */
    private final Handler pollHandler = new Handler();
    /**
     * Last response acted on; a delivery equal to it is ignored in onLoadFinished.
     */
    private QIelectricalCheckResponse loaderRes;
    /**
     * startTime is set when init or perform check is pressed; timeElapsedWaiting is recomputed on
     * each WAIT against it.
     */
    private long startTime, timeElapsedWaiting;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_obd_diagnostic_check, container, false);

        serialText = (TextView) v.findViewById(R.id.serial_input);

        scanButton = (Button) v.findViewById(R.id.bt_open_scanner);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan intent is limited to the app's own package and asks for Data Matrix
                // codes.
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.setPackage(getActivity().getPackageName());
                intent.putExtra("SCAN_MODE", "DATA_MATRIX_MODE");
                intent.putExtra("PROMPT_MESSAGE", getString(R.string.binding_scanner_prompt_android));

                // started from the parent fragment, which receives the scan result
                getParentFragment().startActivityForResult(intent, SCANNER_REQUEST_CODE);
            }
        });

        initDeviceButton = (Button) v.findViewById(R.id.bt_init_device);
        initDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCorrelationIdForCheckVerifyEmbedded();
            }
        });

        performCheckButton = (Button) v.findViewById(R.id.bt_perform_check);
        performCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheckDiagnosticEmbedded();
            }
        });

        icoCheckResult = (ImageView) v.findViewById(R.id.icoCheckResult);
        resultLabel = (TextView) v.findViewById(R.id.statusLabel);

        // Restores the serial kept by the parent, for example after the view is recreated.
        if (callbacks.getScannedSerialNumber() != null) {
            serialText.setText(callbacks.getScannedSerialNumber());
        }

        // In SCAN the buttons keep their layout states; any later status is reapplied so the
        // buttons and result match the parent's progress.
        if (!callbacks.getDiagnosticProcessStatus().equals(DiagnosticProcessStatus.SCAN)) {
            updateDiagnosticCheckView(callbacks.getDiagnosticProcessStatus());
        }

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent without Callbacks fails immediately on attach, because every later step reads
        // and writes state through it.
        if (getParentFragment() instanceof Callbacks == false) {
            throw new IllegalArgumentException("Parent Fragment must implement interface " + Callbacks.class.getSimpleName());
        }
        this.callbacks = (Callbacks) getParentFragment();
    }

    @Override
    public void onDetach() {
        // Drops pending LOOP posts so that no loader restart fires after the fragment has left its
        // activity.
        pollHandler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    /**
     * Init device: the timer restarts and VERIFY is sent with the CORRELATION action and no
     * correlation id, which leaves the id out of the bundle.
     */
    private void loadCorrelationIdForCheckVerifyEmbedded() {
        resetTimer();
        restartCheckVerifyEmbeddedLoader(ElectricalCheckActionType.CORRELATION, null);
    }

    /**
     * VERIFY poll, using the correlation id stored by the WAIT response that scheduled it.
     */
    private void loopCheckVerifyEmbedded(String correlationId) {
        restartCheckVerifyEmbeddedLoader(ElectricalCheckActionType.LOOP, correlationId);
    }

    private void restartCheckVerifyEmbeddedLoader(ElectricalCheckActionType actionType, String correlationId) {
        restartCheckEmbeddedLoader(MosServices.EmbeddedElectricalCheckWStype.VERIFY, actionType, correlationId);
    }

    /**
     * Needs the correlation id from a successful verify. The timer is reset here, so the 15-minute
     * window counts from the press of perform check.
     */
    private void startCheckDiagnosticEmbedded() {
        if (callbacks.getDiagnosticCorrelationId() == null) {
            throw new IllegalStateException("correlationId is null. Can't perform check diagnostic.");
        }

        resetTimer();

        restartCheckEmbeddedLoader(MosServices.EmbeddedElectricalCheckWStype.DIAGNOSTIC, ElectricalCheckActionType.START_CHECK, callbacks.getDiagnosticCorrelationId());
    }

    /**
     * The timer is not reset, so consecutive loops keep measuring from START_CHECK.
     */
    private void loopCheckDiagnosticEmbedded() {
        if (callbacks.getDiagnosticCorrelationId() == null) {
            throw new IllegalStateException("correlationId is null. Can't perform check diagnostic.");
        }

        restartCheckEmbeddedLoader(MosServices.EmbeddedElectricalCheckWStype.DIAGNOSTIC, ElectricalCheckActionType.LOOP, callbacks.getDiagnosticCorrelationId());
    }

    /**
     * Packs the request into loader args. Device type and serial are required for every call, and
     * a missing one throws IllegalStateException; the correlation id is added only when non-null.
     */
    private void restartCheckEmbeddedLoader(MosServices.EmbeddedElectricalCheckWStype type, ElectricalCheckActionType actionType, String correlationId) {
        if (callbacks.getDeviceType() == null) {
            throw new IllegalStateException("deviceType is null");
        }
        if (callbacks.getScannedSerialNumber() == null) {
            throw new IllegalStateException("serialNumber is null. Serial Number is required to perform any check ( verify or diagnostic )");
        }

        Bundle argsBundle = new Bundle();
        argsBundle.putSerializable("KEY_WS_TYPE", type);
        argsBundle.putSerializable("KEY_DEVICE_TYPE", callbacks.getDeviceType());
        argsBundle.putSerializable("KEY_ELECTRICAL_CHECK_ACTION", actionType);
        argsBundle.putString("KEY_SERIAL_NUMBER", callbacks.getScannedSerialNumber());
        if (correlationId != null) {
            argsBundle.putString("KEY_CORRELATION_ID", correlationId);
        }

        FragmentActivity parentActivity = getActivity();
        LoaderManager loaderManager = parentActivity.getSupportLoaderManager();
        // restartLoader discards any loader with this id and calls onCreateLoader again with these
        // args, with this fragment as the callback.
        loaderManager.restartLoader(CHECK_VERIFY_EMBEDDED_LOADER, argsBundle, this);
    }

    @Override
    public Loader<LoaderResult<QIelectricalCheckResponse>> onCreateLoader(int id, Bundle args) {
        MosServices.EmbeddedElectricalCheckWStype wsType = (MosServices.EmbeddedElectricalCheckWStype) args.getSerializable("KEY_WS_TYPE");
        DeviceType deviceType = (DeviceType) args.getSerializable("KEY_DEVICE_TYPE");
        ElectricalCheckActionType actionType = (ElectricalCheckActionType) args.getSerializable("KEY_ELECTRICAL_CHECK_ACTION");
        String serialNumber = args.getString("KEY_SERIAL_NUMBER");
        String correlationId = args.getString("KEY_CORRELATION_ID");

        // The dialog is made only when none is showing, so successive LOOP restarts reuse it; each
        // place that dismisses it also nulls it so that the next request shows a new one.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
            loadingDialog.show(getActivity());
        }

        // The loader is told the service type, action and ids; onLoadFinished later reads the
        // service type back from it.
        return new ElectricalCheckVerifyEmbeddedLoader(getActivity(), wsType, deviceType, actionType, correlationId, serialNumber);
    }

    @Override
    public void onLoadFinished(final Loader<LoaderResult<QIelectricalCheckResponse>> loader, LoaderResult<QIelectricalCheckResponse> loaderRes) {
        // A failed call shows the error with no confirm action and hides the loading dialog; no
        // LOOP is posted, so polling stops here.
        if (loaderRes.isError()) {
            AlertDialogFragment.OnConfirmListener listener = new AlertDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm() {

                }
            };
            ViewUtils.showAlertDialog(getActivity(), getString(R.string.error_dialog_title), loaderRes.getError(), listener);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } else {

            // Null data, or data equal to the last handled response (such as a cached result
            // delivered again), is skipped, so a response is acted on at most once.
            if (loaderRes.getData() != null && !loaderRes.getData().equals(this.loaderRes)) {
                this.loaderRes = loaderRes.getData();
                QIelectricalCheckResponse qieRes = loaderRes.getData();

                // The finished loader, not the response, says whether this was a verify or a
                // diagnostic call.
                MosServices.EmbeddedElectricalCheckWStype type = ((ElectricalCheckVerifyEmbeddedLoader) loader).getEmbeddedElectricalCheckWStype();
                switch (type) {
                    case VERIFY:
                        handleVerifyEmbeddedFinished(qieRes);
                        break;
                    case DIAGNOSTIC:
                        handleDiagnosticEmbeddedFinished(qieRes);
                        break;
                    default:
                        throw new IllegalArgumentException(type.name() + " unknown");
                }
            }
        }
    }

    /**
     * Sets the final state. OK and OK_DIAGNOSTICS both render the OK_DIAGNOSTICS view, and KO or
     * KO_DIAGNOSTICS clears the serial and correlation id in the parent, so a new scan is needed.
     * The status passed in is then stored over the one the view update saved; for example OK
     * renders as OK_DIAGNOSTICS, but the parent ends at OK.
     */
    private void finalizeDiagnosticEmbedded(final DiagnosticProcessStatus status) {
        Log.d(TAG, "finalizeDiagnosticEmbedded with: " + status);
        switch (status) {
            case OK:
            case OK_DIAGNOSTICS:
                updateDiagnosticCheckView(DiagnosticProcessStatus.OK_DIAGNOSTICS);
                break;
            case KO:
            case KO_DIAGNOSTICS:
                callbacks.setScannedSerialNumber(null);
                callbacks.setDiagnosticCorrelationId(null);
                updateDiagnosticCheckView(DiagnosticProcessStatus.KO_DIAGNOSTICS);
                break;
            case YES_WITHOUT_DIAGNOSTIC:
                updateDiagnosticCheckView(DiagnosticProcessStatus.YES_WITHOUT_DIAGNOSTIC);
                break;
            case SCAN:
            case INIT_DEVICE:
            case PERFORM_CHECK:
                throw new IllegalStateException(status.name() + " not possible in finalizeDiagnosticEmbedded");
            default:
                throw new IllegalArgumentException(status.name() + " unknown");
        }

        callbacks.setDiagnosticProcessStatus(status);
    }

    /**
     * Diagnostic result: OK is mapped through its message to a final status, KO offers retry or
     * finalize, and WAIT schedules another LOOP.
     */
    private void handleDiagnosticEmbeddedFinished(final QIelectricalCheckResponse qieRes) {
        ElectricalCheckResponseType resType = qieRes.getElectricalCheckResponse().getElectricalCheckResponseType();
        switch (resType) {
            case OK:
                // This OK alert appears before the message is checked, so a missing or unknown
                // message shows it together with the error alert below.
                ViewUtils.showAlertDialog(getActivity(), "OK", getString(R.string.qi_diagnostic_perform_check_ok));

                // OK_WITHOUT_DIAGNOSTIC maps to YES_WITHOUT_DIAGNOSTIC; the other four messages
                // map to statuses of the same name.
                CheckDiagnosticResultMessageType resMessage = qieRes.getElectricalCheckResponse().getMessage();
                if (resMessage != null) {
                    if (resMessage.equals(CheckDiagnosticResultMessageType.OK_DIAGNOSTICS)) {
                        finalizeDiagnosticEmbedded(DiagnosticProcessStatus.OK_DIAGNOSTICS);
                    } else if (resMessage.equals(CheckDiagnosticResultMessageType.KO_DIAGNOSTICS)) {
                        finalizeDiagnosticEmbedded(DiagnosticProcessStatus.KO_DIAGNOSTICS);
                    } else if (resMessage.equals(CheckDiagnosticResultMessageType.OK)) {
                        finalizeDiagnosticEmbedded(DiagnosticProcessStatus.OK);
                    } else if (resMessage.equals(CheckDiagnosticResultMessageType.KO)) {
                        finalizeDiagnosticEmbedded(DiagnosticProcessStatus.KO);
                    } else if (resMessage.equals(CheckDiagnosticResultMessageType.OK_WITHOUT_DIAGNOSTIC)) {
                        finalizeDiagnosticEmbedded(DiagnosticProcessStatus.YES_WITHOUT_DIAGNOSTIC);
                    } else {
                        // An unrecognized message returns without finalizing, so the status stays
                        // PERFORM_CHECK and the check can be run again.
                        ViewUtils.showAlertDialog(getActivity(), getString(R.string.error_dialog_title), getString(R.string.error_qi_check_diagnostic_no_message_android));
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        return;
                    }
                } else {
                    ViewUtils.showAlertDialog(getActivity(), getString(R.string.error_dialog_title), getString(R.string.error_qi_check_diagnostic_no_message_android));
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    return;
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                break;
            case KO:
                setKOcheckDiagnostics();
                break;
            case WAIT:
                // The id from each WAIT replaces the stored one before the next poll.
                if (qieRes.getCorrelationId() != null) {
                    callbacks.setDiagnosticCorrelationId(qieRes.getCorrelationId());
                    // wait before loop check
                    timeElapsedWaiting = SystemClock.elapsedRealtime() - startTime;
                    LogWrapper.d("[CHECK DIAGNOSTIC EMBEDDED] Elapsed time waiting : " + timeElapsedWaiting);

                    // For example, 600000 ms since START_CHECK is under 900000, so a LOOP runs in
                    // 5000 ms; once 900000 or more has elapsed, the check is handled as KO.
                    if (timeElapsedWaiting < MAX_TIME_WAITING) {
                        // The Handler binds to the looper of the thread that created this
                        // fragment, the main thread.
                        pollHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loopCheckDiagnosticEmbedded();
                            }
                        }, 5000L);
                    } else {
                        LogWrapper.d("TIMEOUT in CHECK DIAGNOSTIC ( PERFORM CHECK )");
                        setKOcheckDiagnostics();
                    }
                } else {
                    // A WAIT without a correlation id cannot be polled, so the error is shown and
                    // polling ends.
                    ViewUtils.showAlertDialog(getActivity(), getString(R.string.error_dialog_title), getString(R.string.error_qi_check_diagnostic_no_correlation_id_android));
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown ElectricalCheckResponseType : " + resType.name());
        }
    }

    /**
     * Verify result: OK must carry a correlation id, which is saved and enables only perform
     * check; KO offers a retry; WAIT polls as in the diagnostic handler.
     */
    private void handleVerifyEmbeddedFinished(final QIelectricalCheckResponse qieRes) {
        ElectricalCheckResponseType resType = qieRes.getElectricalCheckResponse().getElectricalCheckResponseType();
        switch (resType) {
            case OK:
                if (qieRes.getCorrelationId() != null) {
                    callbacks.setDiagnosticCorrelationId(qieRes.getCorrelationId());
                    ViewUtils.showAlertDialog(getActivity(), "OK", getString(R.string.qi_diagnostic_init_device_ok));
                    updateDiagnosticCheckView(DiagnosticProcessStatus.PERFORM_CHECK);

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                } else {
                    ViewUtils.showAlertDialog(getActivity(), getString(R.string.error_dialog_title), getString(R.string.error_qi_check_diagnostic_no_correlation_id_android));
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
                break;
            case KO:
                setKOcheckVerify();
                break;
            case WAIT:
                if (qieRes.getCorrelationId() != null) {
                    callbacks.setDiagnosticCorrelationId(qieRes.getCorrelationId());
                    // wait before loop verify
                    timeElapsedWaiting = SystemClock.elapsedRealtime() - startTime;
                    LogWrapper.d("[CHECK VERIFY EMBEDDED] Elapsed time waiting : " + timeElapsedWaiting);

                    if (timeElapsedWaiting < MAX_TIME_WAITING) {
                        pollHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the id from the parent at run time, which is the one
                                // stored by the WAIT just above.
                                loopCheckVerifyEmbedded(callbacks.getDiagnosticCorrelationId());
                            }
                        }, 5000L);
                    } else {
                        LogWrapper.d("TIMEOUT in CHECK VERIFY ( INIT DEVICE )");
                        setKOcheckVerify();
                    }
                } else {
                    ViewUtils.showAlertDialog(getActivity(), getString(R.string.error_dialog_title), getString(R.string.error_qi_check_diagnostic_no_correlation_id_android));
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown ElectricalCheckResponseType : " + resType.name());
        }
    }

    /**
     * Clears the correlation id, then shows a confirm dialog whose retry restarts init from
     * scratch with a fresh timer; only confirm has an action.
     */
    private void setKOcheckVerify() {
        callbacks.setDiagnosticCorrelationId(null);
        ViewUtils.showConfirmDialog(getActivity(), "KO", getString(R.string.qi_diagnostic_init_device_ko), getString(R.string.retry), getString(R.string.cancel), new AlertDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm() {
                loadCorrelationIdForCheckVerifyEmbedded();
            }
        });
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Shows the diagnostic KO dialog with two choices: redo init device, which clears the id and
     * enables only the init button, or finalize as KO, which also clears the serial and disables
     * everything.
     */
    private void setKOcheckDiagnostics() {

        View.OnClickListener initDeviceOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.setDiagnosticCorrelationId(null);
                updateDiagnosticCheckView(DiagnosticProcessStatus.INIT_DEVICE);
            }
        };

        View.OnClickListener finalizeDiagnosticEmbeddedOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finalize the diagnostic as KO
                finalizeDiagnosticEmbedded(DiagnosticProcessStatus.KO_DIAGNOSTICS);
            }
        };

        // check diagnostic KO dialog
        QualityImplementationHelper.showCheckDiagnosticKOdialog(getActivity(), initDeviceOnClickListener,
                finalizeDiagnosticEmbeddedOnClickListener);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Stores the status in the parent first, then sets the buttons. At most one action button is
     * enabled in SCAN, INIT_DEVICE and PERFORM_CHECK, and none in the final states.
     */
    private void updateDiagnosticCheckView(DiagnosticProcessStatus diagnosticProcessStatus) {

        callbacks.setDiagnosticProcessStatus(diagnosticProcessStatus);
        switch (diagnosticProcessStatus) {
            case OK_DIAGNOSTICS:
            case OK:
            case YES_WITHOUT_DIAGNOSTIC:
                scanButton.setEnabled(false);
                initDeviceButton.setEnabled(false);
                performCheckButton.setEnabled(false);

                icoCheckResult.setImageResource(R.drawable.ico_esito_on);
                resultLabel.setText(getString(R.string.qi_ok_diagnostics));
                resultLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.phase_completed));

                break;
            case KO_DIAGNOSTICS:
            case KO:
                scanButton.setEnabled(false);
                initDeviceButton.setEnabled(false);
                performCheckButton.setEnabled(false);

                // The serial text returns to its placeholder because a KO clears the scanned
                // serial in the parent.
                serialText.setText(getString(R.string.serial_number));

                icoCheckResult.setImageResource(R.drawable.ico_esito_off);
                resultLabel.setText(getString(R.string.qi_ko_diagnostics));
                resultLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.phase_error));

                break;
            case INIT_DEVICE:
                scanButton.setEnabled(false);
                initDeviceButton.setEnabled(true);
                performCheckButton.setEnabled(false);

                break;
            case PERFORM_CHECK:
                scanButton.setEnabled(false);
                initDeviceButton.setEnabled(false);
                performCheckButton.setEnabled(true);

                break;
            case SCAN:
                scanButton.setEnabled(true);
                initDeviceButton.setEnabled(false);
                performCheckButton.setEnabled(false);

                serialText.setText(getString(R.string.serial_number));

                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Called after a successful scan. Requests take the serial from callbacks, not from this text
     * view, so the parent must also hold it before init is pressed.
     */
    void handleSerialNumberScanSuccess(String serial) {
        serialText.setText(serial);
        updateDiagnosticCheckView(DiagnosticProcessStatus.INIT_DEVICE);
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult<QIelectricalCheckResponse>> loader) {

    }

    /**
     * elapsedRealtime is monotonic, so changes to the wall clock do not move the 15-minute limit.
     */
    private void resetTimer() {
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * State owned by the parent fragment; this fragment reads and writes it at each step instead
     * of keeping fields of its own.
     */
    public interface Callbacks {
        void setScannedSerialNumber(String serial);

        void setDiagnosticCorrelationId(String correlationId);

        void setDiagnosticProcessStatus(DiagnosticProcessStatus status);

        DiagnosticProcessStatus getDiagnosticProcessStatus();

        String getScannedSerialNumber();

        String getDiagnosticCorrelationId();

        DeviceType getDeviceType();
    }

    /**
     * Progress runs SCAN, INIT_DEVICE, PERFORM_CHECK, then one final state. OK/OK_DIAGNOSTICS and
     * KO/KO_DIAGNOSTICS are pairs rendered alike, which the helpers below group.
     */
    enum DiagnosticProcessStatus {
        SCAN,
        INIT_DEVICE,
        PERFORM_CHECK,
        OK_DIAGNOSTICS,
        KO_DIAGNOSTICS,
        OK,
        KO,
        YES_WITHOUT_DIAGNOSTIC;

        /**
         * True for both successful variants, since finalize can leave either one in the parent.
         */
        boolean isOkDiagnistics() {
            return this.equals(OK_DIAGNOSTICS) || this.equals(OK);
        }

        boolean isOkWithoutDiagnistics() {
            return this.equals(YES_WITHOUT_DIAGNOSTIC);
        }

        boolean isKoDiagnistics() {
            return this.equals(KO_DIAGNOSTICS) || this.equals(KO);
        }
    }
}
