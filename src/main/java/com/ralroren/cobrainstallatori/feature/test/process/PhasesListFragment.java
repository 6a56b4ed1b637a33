/*
 * Shows the verification phases of the current operation in a list and turns the adapter's button
 * events into service requests, stored-state updates and dialogs. The host activity supplies the
 * operation through Callbacks and gets back the last commanded phase and whether the operation may
 * be closed. When phases arrive through onPhasesLoaded or reloadList, fillAdapter merges the
 * enabled phases of the verification model with stored per-phase states and the loaded commands,
 * then hands the sorted rows to the adapter along with a CommandPolicy. Check and skip actions
 * start DoCommandService or SkipPhaseService with a ResultReceiver and show a LoadingDialog that
 * the receiver dismisses. The receiver then updates the adapter and the stored state from the
 * reply.
 */
package com.ralroren.cobrainstallatori.feature.test.process;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.data.ServerErrorType;
import com.ralroren.cobrainstallatori.data.dao.CommandDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.feature.test.OperationsController;
import com.ralroren.cobrainstallatori.feature.test.process.policy.CommandPolicy;
import com.ralroren.cobrainstallatori.feature.test.process.policy.DynamicVerificationModelPolicy;
import com.ralroren.cobrainstallatori.feature.test.process.service.DoCommandService;
import com.ralroren.cobrainstallatori.feature.test.process.service.SkipPhaseService;
import com.ralroren.cobrainstallatori.model.Operation;
import com.ralroren.cobrainstallatori.model.VerificationModel;
import com.ralroren.cobrainstallatori.model.phases.Command;
import com.ralroren.cobrainstallatori.model.phases.Phase;
import com.ralroren.cobrainstallatori.model.phases.PhaseKey;
import com.ralroren.cobrainstallatori.model.phases.PhaseType;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.NotificationUtils;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as the OnPhasesLoadedListener whose onPhasesLoaded call rebuilds the list; the host must
 * implement Callbacks or attachment fails.
 */
public class PhasesListFragment extends ListFragment implements OnPhasesLoadedListener {
    private static final String TAG = "PhasesListFragment";

    private PhasesListAdapter listAdapter;
    /**
     * Replaced on each check or skip request and dismissed by the matching receiver, so only the
     * most recent request's dialog is tracked.
     */
    private LoadingDialog loadingDialog;
    private Callbacks mCallbacks;
    /**
     * Rebuilt by each fillAdapter call; onDoCommandResult refreshes its conditions after a command
     * reply.
     */
    private CommandPolicy commandPolicy;
    /**
     * Registered in onCreate, as the activity result API requires before the fragment starts; it
     * asks for CALL_PHONE and calls the call center when the permission is granted.
     */
    private ActivityResultLauncher<String> permRequest;

    /**
     * Implemented by the host activity: getPractice supplies the operation whose code, models and
     * vehicle data go to the services, and the setters report command and close-operation state
     * back.
     */
    public interface Callbacks {
        void setLastCommandPhaseType(Phase phase);
        void setCanCloseOperation(boolean canCloseOperation);
        Operation getPractice();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checked at attach time so every later mCallbacks access can rely on a host of the right
        // type.
        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get call center phone number
        String callCenterNumber = PFmanager.getInstance().getCallCenterBoxTest();
        // The number is read once when the fragment is created, so a grant delivered later calls
        // that value rather than the one re-read in onConfirm.
        permRequest = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            if (isGranted) {
                performCall(callCenterNumber);
            }
        });

        listAdapter = new PhasesListAdapter(getActivity());
        // A check sends the check model's number as the command number and freezes the adapter
        // until the DoCommandService reply unfreezes it.
        listAdapter.setOnCheckPhaseListener(new PhasesListAdapter.OnCheckPhaseListener() {

            @Override
            public void onCheckPhase(Button checkButton, Phase phase) {
                doCommandTask(phase, phase.getCheckModel().getNumber());
                freezeUI();
            }
        });

        listAdapter.setOnResetClickListener(new PhasesListAdapter.OnResetClickListener() {
            @Override
            public void onResetClick(Button reset) {
                try {
                    // The stored operation state is cleared first, then the list is rebuilt with
                    // an empty phase list and a null state set, which fillAdapter treats as empty,
                    // so every enabled phase comes back as a blank row.
                    OperationsController.resetOperation(getActivity(), mCallbacks.getPractice().getOperationCode());
                    reloadList(mCallbacks.getPractice().getVerificationModel(), new ArrayList<>(), null);
                } catch (ContentProviderException ex) {
                    LogWrapper.e(TAG, ex.getLocalizedMessage());
                    ViewUtils.showAlertDialog(getActivity(), getString(R.string.error_dialog_title),
                            "Errore nel reset della pratica.");
                }
            }
        });

        listAdapter.setOnSkipPhaseListener(new PhasesListAdapter.OnSkipPhaseListener() {
            @Override
            public void onSkipPhase(Button skip, Phase phase) {

                // The reply arrives in skipPhaseReceiver, which either shows the error or marks
                // the phase skipped, and then dismisses the dialog shown below.
                Intent intent = new Intent(getActivity(), SkipPhaseService.class);
                intent.putExtra("com.ralroren.cobrainstallatori.SkipPhaseService.EXTRA_RESULT_RECEIVER", skipPhaseReceiver);
                intent.putExtra("com.ralroren.cobrainstallatori.SkipPhaseService.EXTRA_OPERATION_CODE", mCallbacks.getPractice().getOperationCode());
                intent.putExtra("com.ralroren.cobrainstallatori.SkipPhaseService.EXTRA_PHASE_TYPE", phase.getPhaseId());
                intent.putExtra("com.ralroren.cobrainstallatori.SkipPhaseService.EXTRA_PHASE_SEQUENCE", phase.getSequence());
                intent.putExtra("com.ralroren.cobrainstallatori.DoCommandService.EXTRA_VERIFICATION_MODEL_ID", mCallbacks.getPractice().getVerificationModel().getVerificationModelId());
                getActivity().startService(intent);

                loadingDialog = new LoadingDialog();
                loadingDialog.show(getActivity());
            }

        });

        listAdapter.setKoPhoneButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                ViewUtils.showConfirmDialog(getActivity(), "Cobra", "Vuoi effettuare una chiamata verso il Call Center?",
                        new AlertDialogFragment.OnConfirmListener() {

                            @Override
                            public void onConfirm() {
                                String callCenterNumber = PFmanager.getInstance().getCallCenterBoxTest();
                                // Nothing happens when no call center number is stored; otherwise
                                // the call goes out at once if CALL_PHONE is held, else
                                // permRequest asks first and calls only on grant.
                                if (callCenterNumber != null) {
                                    if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                        performCall(callCenterNumber);
                                    } else {
                                        permRequest.launch(Manifest.permission.CALL_PHONE);
                                    }
                                }
                            }
                        });
            }
        });


        listAdapter.setKoInfoButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ViewUtils.showAlertDialog(getActivity(), "Cobra", getString(R.string.phase_ko_info));
            }
        });

        listAdapter.setPutKOPhaseListener(new PhasesListAdapter.OnPutKOPhaseListener() {
            @Override
            public void onPutKOPhase(Phase phase) {
                try {
                    // The KO mark is stored before the adapter is updated; a storage failure is
                    // only logged, so the row shows KO even if it was not saved.
                    CommandDAO.markPhaseAsAutoValidatedKO(getActivity(), mCallbacks.getPractice(), phase.getPhaseId(), phase.getSequence());
                } catch (ContentProviderException e) {
                    LogWrapper.e(TAG, e.getLocalizedMessage());
                }
                listAdapter.putKOPhase(phase);
            }
        });

        listAdapter.setAutovalidateInfoButtonOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ViewUtils.showAlertDialog(getActivity(), "Cobra", getString(R.string.autovalidate_info));
            }
        });

        // Set in onCreate so the adapter and all its listeners exist before onPhasesLoaded or
        // reloadList fills it.
        setListAdapter(listAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPhasesLoaded(List<Phase> phaseList) {

        // Disable tests for maintenance operations without autonomy check
        if (mCallbacks.getPractice().getFgCheckAutonomy() == ProcessOperationActivity.FG_CHECK_AUTONOMY_MAINTENANCE && mCallbacks.getPractice().getOperationType().equals("MAINTENANCE")) {
            disableTests();
        } else {
            enableTests();
        }

        // The stored statuses default to an empty set, so a read failure is logged and the list is
        // still built from the loaded phases alone.
        HashSet<Phase> stateList = new HashSet<Phase>();
        try {
            stateList = CommandDAO.getPhaseStatusesByOperation(getActivity(), mCallbacks.getPractice().getOperationCode());
        } catch (ContentProviderException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
        }
        fillAdapter(mCallbacks.getPractice().getVerificationModel(), phaseList, stateList);
        // After filling, the notification of every loaded phase that has a correlation id is
        // removed, since the list now shows that command's state.
        if (phaseList != null)
            for (Phase f : phaseList) {
                if (f.getCommand().getCorrelationId() != null)
                    NotificationUtils.removeCommandNotification(getActivity(), f.getCommand().getCorrelationId());
            }
    }

    /**
     * Builds one row per enabled phase of the policy and picks its state in this order. First
     * comes the matching stored state when it is skipped or auto-validated OK or KO, or any stored
     * match when phaseList is null. Next comes the matching loaded phase, and last a new blank
     * phase. A stored match means the enabled phase object itself, updated with the stored skip
     * flag and auto-validate status. Example: if A/1 is stored as skipped, its row keeps that
     * state even when phaseList holds A/1 with a command. If B/2 has no stored state but is in
     * phaseList, its row uses the loaded Phase.
     */
    private void fillAdapter(VerificationModel verificationModel, List<Phase> phaseList, HashSet<Phase> stateList) {

        if (stateList == null) {
            stateList = new HashSet<Phase>();
        }
        // A new policy is built from the verification model on every fill, so conditions refreshed
        // on the previous policy do not carry over.
        commandPolicy = new DynamicVerificationModelPolicy(verificationModel);
        List<Phase> items = new ArrayList<Phase>();

        for (Phase phase : commandPolicy.getEnabledPhases()) {
            Phase state = null;
            // Stored states are matched by Phase equality. An auto-validate status other than null
            // or INACTIVE is copied onto the phase's command, creating the command if absent, so
            // the row shows it as the command result.
            for (Phase s : stateList) {
                if (s.equals(phase)) {
                    phase.setSkip(s.isSkip());
                    phase.setAutoValidateStatus(s.getAutoValidateStatus());

                    if (phase.getAutoValidateStatus() != null && phase.getAutoValidateStatus() != Command.Status.INACTIVE) {
                        if (phase.getCommand() == null)
                            phase.setCommand(new Command());

                        phase.getCommand().setStatus(phase.getAutoValidateStatus());
                    }

                    state = phase;
                }
            }

            // When phaseList is null any stored match is kept, because there are no loaded phases
            // to prefer.
            if (state != null && (state.isSkip() || state.getAutoValidateStatus().isOK() || state.getAutoValidateStatus().isKO() || phaseList == null)) {
                // skipped or auto-validated phases keep their stored state
            } else {

                if (phaseList != null)
                    for (Phase p : phaseList) {
                        if (p.equals(phase)) {
                            state = p;
                            break;
                        }
                    }
            }

            // Reached only when neither a stored state nor a loaded phase matched, giving a blank
            // row with just the phase id and sequence.
            if (state == null) {
                state = new Phase(phase.getPhaseId(), phase.getSequence());
                for (Phase s : stateList) {
                    if (s.equals(phase)) {
                        state.setSkip(s.isSkip());
                    }
                }

            }

            // The check model is looked up in the verification model's map by PhaseKey of id and
            // sequence; doCommandTask later reads its number and call-back-office flag.
            state.setCheckModel(verificationModel.getCheckModelMap().get(new PhaseKey(state.getPhaseId(), state.getSequence())));
            items.add(state);

        }

        // Rows are ordered by ascending sequence, for example sequences 3, 1, 2 become 1, 2, 3.
        Collections.sort(items, new Comparator<Phase>() {

            @Override
            public int compare(Phase lhs, Phase rhs) {
                return lhs.getSequence() - rhs.getSequence();
            }
        });
        // The adapter keeps this same policy, and the skip receiver later asks it through
        // getCommandPolicy whether the operation may close.
        listAdapter.setItems(items, commandPolicy);

        // Unlike the receivers, which only ever report true, a fill reports both outcomes, so a
        // reset or reload can withdraw permission to close.
        if (commandPolicy.canCloseOperation(items)) {
            mCallbacks.setCanCloseOperation(true);
        } else {
            mCallbacks.setCanCloseOperation(false);
        }
    }

    /**
     * Packs the operation, phase and vehicle details into DoCommandService extras. The command
     * type is CALL_BACK_OFFICE when the check model asks for a back-office call and NORMAL
     * otherwise. In onDoCommandResult that type decides whether the phase waits IN_PROGRESS or
     * becomes OK at once. The reply comes back through doCommandServiceReceiver.
     */
    private void doCommandTask(Phase phase, int type) {
        Intent intent = new Intent(getActivity(), DoCommandService.class);
        intent.putExtra("com.ralroren.cobrainstallatori.DoCommandService.EXTRA_NUMBER", type);
        intent.putExtra("com.ralroren.cobrainstallatori.DoCommandService.EXTRA_OPERATION_CODE", mCallbacks.getPractice().getOperationCode());
        intent.putExtra("com.ralroren.cobrainstallatori.DoCommandService.EXTRA_VERIFICATION_MODEL_ID", mCallbacks.getPractice().getVerificationModel().getVerificationModelId());
        intent.putExtra("com.ralroren.cobrainstallatori.DoCommandService.EXTRA_PHASE_ID", phase.getPhaseId());
        intent.putExtra("com.ralroren.cobrainstallatori.DoCommandService.EXTRA_PHASE_SEQUENCE", phase.getSequence());
        intent.putExtra("com.ralroren.cobrainstallatori.DoCommandService.EXTRA_DO_COMMAND_TYPE", phase.getCheckModel().isCallBackOffice() ? PhaseType.CALL_BACK_OFFICE : PhaseType.NORMAL);
        intent.putExtra("com.ralroren.cobrainstallatori.DoCommandService.EXTRA_OPERATION_DATE", mCallbacks.getPractice().getDate().getTime());
        intent.putExtra("com.ralroren.cobrainstallatori.DoCommandService.EXTRA_MODEL", mCallbacks.getPractice().getModel());
        intent.putExtra("com.ralroren.cobrainstallatori.DoCommandService.EXTRA_PLATE_NUMBER", mCallbacks.getPractice().getPlateNumber());
        intent.putExtra("com.ralroren.cobrainstallatori.DoCommandService.EXTRA_FACTORY_KIT_CODE", mCallbacks.getPractice().getFactoryKitCode());
        intent.putExtra("com.ralroren.cobrainstallatori.DoCommandService.EXTRA_RESULT_RECEIVER", doCommandServiceReceiver);

        // The dialog is created before the service starts, so the receiver finds this request's
        // dialog when it dismisses it.
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getActivity());
        getActivity().startService(intent);
    }

    /**
     * Created with a Handler on the thread that builds the fragment, so replies run there and can
     * update the adapter and show dialogs.
     */
    private ResultReceiver doCommandServiceReceiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            loadingDialog.dismiss();

            // On ERROR the UI is unfrozen and a message shown. Types E02, E03 and E05 show the raw
            // server error and reset the app when the dialog is confirmed. Other types, or no
            // type, put the error code into the generic message in place of the wsError text.
            if (resultCode == DoCommandService.ERROR) {
                unfreezeUI();
                String wsError = "";
                if (resultData.containsKey("com.ralroren.cobrainstallatori.DoCommandService.EXTRA_RESULT_WS_ERROR_CODE")) {
                    wsError = resultData.getString("com.ralroren.cobrainstallatori.DoCommandService.EXTRA_RESULT_WS_ERROR_CODE");
                }
                if (resultData.containsKey("com.ralroren.cobrainstallatori.DoCommandService.EXTRA_RESULT_WS_ERROR_TYPE")) {
                    ServerErrorType errorType = (ServerErrorType) resultData.getSerializable("com.ralroren.cobrainstallatori.DoCommandService.EXTRA_RESULT_WS_ERROR_TYPE");
                    if (errorType != null && (errorType.equals(ServerErrorType.E02) || errorType.equals(ServerErrorType.E03) || errorType.equals(ServerErrorType.E05))) {
                        final String finalWsError = wsError;
                        ViewUtils.showAlertDialog(getActivity(), getString(R.string.error_dialog_title),
                                finalWsError, () -> CobraApplication.resetApp(getActivity()));
                    } else {
                        String errorMsg = getString(R.string.tests_error_check_msg_android).replace("wsError", wsError);
                        ViewUtils.showAlertDialog(getActivity(), getString(R.string.error_dialog_title), errorMsg);
                    }
                } else {
                    String errorMsg = getString(R.string.tests_error_check_msg_android).replace("wsError", wsError);
                    ViewUtils.showAlertDialog(getActivity(), getString(R.string.error_dialog_title), errorMsg);
                }
            } else {
                // A success must carry the phase id, sequence and correlation id; if any is
                // missing an IllegalArgumentException is thrown and onDoCommandResult is not
                // reached.
                if (resultData == null) {
                    throw new IllegalArgumentException("Result data is null");
                }
                if (!resultData.containsKey("com.ralroren.cobrainstallatori.DoCommandService.RESULT_PHASE_ID")) {
                    throw new IllegalArgumentException("Phase id is missing");
                }
                if (!resultData.containsKey("com.ralroren.cobrainstallatori.DoCommandService.RESULT_PHASE_SEQUENCE")) {
                    throw new IllegalArgumentException("Phase sequence is missing");
                }
                if (!resultData.containsKey("com.ralroren.cobrainstallatori.DoCommandService.RESULT_CORRELATION_ID")) {
                    throw new IllegalArgumentException("Correlation id is missing");
                }
                onDoCommandResult(
                        resultData.getString("com.ralroren.cobrainstallatori.DoCommandService.RESULT_PHASE_ID"),
                        resultData.getInt("com.ralroren.cobrainstallatori.DoCommandService.RESULT_PHASE_SEQUENCE"),
                        resultData.getString("com.ralroren.cobrainstallatori.DoCommandService.RESULT_CORRELATION_ID"),
                        (PhaseType) resultData.getSerializable("com.ralroren.cobrainstallatori.DoCommandService.RESULT_COMMAND_TYPE"));
            }
        }
    };

    /**
     * On SUCCESS the adapter marks the phase skipped first and then the skip is stored, with a
     * storage failure only logged. The loading dialog is dismissed for every result code,
     * including codes that are neither ERROR nor SUCCESS.
     */
    private ResultReceiver skipPhaseReceiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            if (resultCode == SkipPhaseService.ERROR) {
                String wsError = "";
                if (resultData.containsKey("com.ralroren.cobrainstallatori.SkipPhaseService.EXTRA_RESULT_WS_ERROR_CODE")) {
                    wsError = resultData.getString("com.ralroren.cobrainstallatori.SkipPhaseService.EXTRA_RESULT_WS_ERROR_CODE");
                }

                ViewUtils.showAlertDialog(getActivity(), getString(R.string.error_dialog_title),
                        "C'è stato un errore nella richiesta di saltare la fase" + wsError + " ). Riprovare.");
            } else if (resultCode == SkipPhaseService.SUCCESS) {
                Phase phase = new Phase();
                phase.setPhaseId(resultData.getString("com.ralroren.cobrainstallatori.SkipPhaseService.RESULT_PHASE_ID"));
                phase.setSequence(resultData.getInt("com.ralroren.cobrainstallatori.SkipPhaseService.RESULT_PHASE_SEQUENCE"));
                listAdapter.skipPhase(phase);
                // A skip can only enable closing, never disable it.
                if (listAdapter.getCommandPolicy().canCloseOperation(listAdapter.getItems())) {
                    mCallbacks.setCanCloseOperation(true);
                }

                try {
                    CommandDAO.markPhaseAsSkipped(getActivity(), mCallbacks.getPractice().getOperationCode(), phase.getPhaseId(), phase.getSequence());
                } catch (ContentProviderException e) {
                    LogWrapper.e(TAG, e.getLocalizedMessage());
                }

            }

            loadingDialog.dismiss();
        }
    };

    /**
     * Marks the matching row IN_PROGRESS and records it as the last worked phase, then stores the
     * state. A NORMAL command is updated by correlation id and stays IN_PROGRESS. Any other type
     * is stored as OK by operation, phase and sequence and is auto-validated in the adapter at
     * once. Example: a CALL_BACK_OFFICE reply for A/2 stores OK for A/2 and the row shows as
     * auto-validated.
     */
    private void onDoCommandResult(String phaseId, Integer sequence, String correlationId, PhaseType type) {

        Phase phaseTmp = new Phase();
        phaseTmp.setPhaseId(phaseId);
        phaseTmp.setSequence(sequence);
        mCallbacks.setLastCommandPhaseType(phaseTmp);

        Command.Status status = Command.Status.IN_PROGRESS;
        for (Phase f : listAdapter.getItems()) {
            if (f.equals(phaseTmp)) {
                f.getCommand().setStatus(Command.Status.IN_PROGRESS);
                mCallbacks.getPractice().setLastWorkedPhase(f);
            }
        }

        try {
            if (type.equals(PhaseType.NORMAL)) {
                status = Command.Status.IN_PROGRESS;
                CommandDAO.updateCommandState(getActivity(), correlationId, status);
            } else {
                status = Command.Status.OK;
                CommandDAO.updateCommandState(getActivity(), mCallbacks.getPractice().getOperationCode(), phaseId, sequence, status);

                Phase phase = new Phase(phaseId, sequence);
                listAdapter.autoValidatePhase(phase);
            }

            LogWrapper.i("onDoCOmmandResult", "Stato della fase settata a " + status + " al ritorno da doCommand");
        } catch (ContentProviderException e) {
            LogWrapper.e(TAG, e.getLocalizedMessage());
        }
        // The UI is unfrozen even when storing the state failed, so the user can try the check
        // again.
        unfreezeUI();

        // Policy conditions are refreshed from the updated rows before asking whether the
        // operation may close.
        commandPolicy.refreshConditions(listAdapter.getItems());

        if (listAdapter.getCommandPolicy().canCloseOperation(listAdapter.getItems())) {
            mCallbacks.setCanCloseOperation(true);
        }
    }

    private void freezeUI() {
        listAdapter.freezUI(true);
    }

    private void unfreezeUI() {
        listAdapter.freezUI(false);
    }

    private void enableTests() {
        listAdapter.enableTests(true);
    }

    private void disableTests() {
        listAdapter.enableTests(false);
    }

    /**
     * Entry point for the host to rebuild the list with new data; a null stateList counts as
     * empty, and the list scrolls back to the top, which needs the fragment's view to exist.
     */
    public void reloadList(VerificationModel verificationModel, List<Phase> items, HashSet<Phase> stateList) {
        fillAdapter(verificationModel, items, stateList);
        getListView().smoothScrollToPosition(0);
    }

    /**
     * ACTION_CALL places the call directly rather than opening the dialer, which is why each path
     * into here first holds or asks for CALL_PHONE.
     */
    private void performCall(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        startActivity(intent);
    }
}
