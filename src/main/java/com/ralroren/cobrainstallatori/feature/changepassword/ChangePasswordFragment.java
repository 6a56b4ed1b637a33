/*
 * Drives the change-password form: each keystroke in the three fields goes to the view model,
 * which answers with a UIState that refreshes the rules text, the mismatch label and the button.
 * On start it resolves the installer id and fetches the password policy; on the button it resolves
 * the id again and submits the change, with a loading dialog shown across each chain. The observer
 * is set in onViewCreated, before onStart can deliver the policy, so the first policy update
 * reaches the screen. Network callbacks arrive on worker threads and are moved onto the UI thread
 * before touching views.
 */
package com.ralroren.cobrainstallatori.feature.changepassword;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

public class ChangePasswordFragment extends Fragment {

    /**
     * Protected so the OTP subclass can push its preset current password into it; created in
     * onAttach, so it exists before any view callback runs.
     */
    protected ChangePasswordViewModel changePasswordViewModel;
    private LoadingDialog loadingDialog;

    private TextView rules;
    /**
     * Read once on attach from preferences; when it is null the helpdesk button does nothing.
     */
    private String callCenterPhoneNumber;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        loadingDialog = new LoadingDialog();
        changePasswordViewModel = new ChangePasswordViewModel(context);
        callCenterPhoneNumber = PFmanager.getInstance().getCallCenterBinding();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rules = view.findViewById(R.id.tvRules);
        final View confirmNewPasswordError = view.findViewById(R.id.tvConfirmNewPasswordError);
        final EditText currentPassword = view.findViewById(R.id.currentPassword);
        final CheckBox currentPasswordToggle = view.findViewById(R.id.currentPasswordToggle);
        final EditText newPassword = view.findViewById(R.id.newPassword);
        final CheckBox newPasswordToggle = view.findViewById(R.id.newPasswordToggle);
        final EditText confirmNewPassword = view.findViewById(R.id.confirmNewPassword);
        final CheckBox confirmPasswordToggle = view.findViewById(R.id.confirmNewPasswordToggle);
        final Button changePasswordBtn = view.findViewById(R.id.btnChangePassword);

        // The consumer runs on whichever thread updated the view model, so every view change is
        // posted to the UI thread.
        changePasswordViewModel.observeUIState(state -> requireActivity().runOnUiThread(() -> {
            rules.setText(state.getRules());
            confirmNewPasswordError.setVisibility(state.getConfirmNewPasswordErrorLabelVisibility());
            changePasswordBtn.setEnabled(state.changePasswordBtnStatus());
        }));

        // Checked shows the plain text and unchecked masks it again; the same pattern repeats for
        // the other two fields.
        currentPasswordToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                currentPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                currentPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });

        // Every change, typed or pasted, reaches the view model, so its copy follows the field and
        // the button state is recomputed per keystroke.
        currentPassword.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changePasswordViewModel.onCurrentPassword(s);
            }
        });

        newPasswordToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });

        newPassword.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changePasswordViewModel.onNewPassword(s);
            }
        });

        confirmPasswordToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                confirmNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                confirmNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });

        confirmNewPassword.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changePasswordViewModel.onConfirmNewPassword(s);
            }
        });

        changePasswordBtn.setOnClickListener(v -> {
            // Taken here on the UI thread: the task's callbacks run on its own thread, when the
            // fragment may be detached already (screen turned or left), and requireActivity would
            // throw there.
            FragmentActivity activity = requireActivity();
            loadingDialog.show(requireActivity());
            // The id lookup answers either synchronously from preferences or later from a loader
            // on the main thread; only its success path starts the network call, so a failed
            // lookup never reaches the server.
            new GetInstallerIdTask()
                    .invoke(this, requireContext(),
                        installerId -> {
                        // The passwords are read from the view model when the id arrives, not at
                        // the moment the button was pressed.
                        new ChangePasswordTask()
                            .invoke(
                                changePasswordViewModel.getCurrentPassword(),
                                changePasswordViewModel.getNewPassword(),
                                installerId,
                                () -> activity.runOnUiThread(() -> {
                                    // Stored before the dialog is shown; dismissing the dialog
                                    // calls onPasswordChanged, which subclasses override to choose
                                    // where to go next.
                                    updateSavedPassword(changePasswordViewModel.getNewPassword());
                                    loadingDialog.dismiss();
                                    ViewUtils.showAlertDialog(
                                            activity,
                                            activity.getString(R.string.change_password_change_success_title),
                                            activity.getString(R.string.change_password_change_success),
                                            this::onPasswordChanged
                                    );
                                }),
                                error -> activity.runOnUiThread(() -> {
                                    loadingDialog.dismiss();
                                    ViewUtils.showAlertDialog(
                                            activity,
                                            activity.getString(R.string.error_dialog_title),
                                            activity.getString(R.string.change_password_policy_error),
                                            () -> requireActivity().finish()
                                    );
                                })
                        );
                    },
                        error -> {
                            // The only id failure is an empty installer table, reported by the
                            // loader on the main thread, so no thread switch is needed here.
                            loadingDialog.dismiss();
                            ViewUtils.showAlertDialog(
                                requireActivity(),
                                getString(R.string.error_dialog_title),
                                getString(R.string.change_password_change_error),
                                () -> requireActivity().finish()
                            );
                    }
            );
        });

        View callButton = view.findViewById(R.id.call_helpdesk_button);
        callButton.setOnClickListener((unused) -> {
            if (callCenterPhoneNumber != null) {
                // ACTION_CALL dials directly and needs CALL_PHONE granted, so the permission is
                // checked first and requested if missing; the grant result is handled by
                // permRequest.
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    performCall(callCenterPhoneNumber);
                } else {
                    permRequest.launch(Manifest.permission.CALL_PHONE);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Taken on the UI thread, as the policy task's callbacks run on its own thread.
        FragmentActivity activity = requireActivity();
        loadingDialog.show(requireActivity());
        // Runs on every start, so returning to the screen refetches the policy and rebuilds the
        // rules; the dialog stays up until the policy arrives or an error dialog replaces it.
        new GetInstallerIdTask()
            .invoke(this, requireContext(),
                    installerId -> {
                        new GetPasswordPolicyTask()
                                .invoke(
                                        installerId,
                                        passwordPolicy -> activity.runOnUiThread(() -> {
                                            // Replaces the criteria list and triggers a new
                                            // UIState with the fresh rules and button state.
                                            changePasswordViewModel.onPasswordPolicy(passwordPolicy);
                                            loadingDialog.dismiss();
                                        }),
                                        error -> activity.runOnUiThread(() -> {
                                            loadingDialog.dismiss();
                                            // Dismissing the error dialog finishes the activity
                                            // rather than leaving the form without criteria.
                                            ViewUtils.showAlertDialog(
                                                    activity,
                                                    activity.getString(R.string.error_dialog_title),
                                                    activity.getString(R.string.change_password_policy_error),
                                                    () -> requireActivity().finish()
                                            );
                                        }));
                    },
                    error -> {
                        loadingDialog.dismiss();
                        ViewUtils.showAlertDialog(
                                requireActivity(),
                                getString(R.string.error_dialog_title),
                                getString(R.string.change_password_change_error),
                                () -> requireActivity().finish()
                        );
                    }
        );
    }

    /**
     * Default after a successful change: close the activity and return to the previous screen; the
     * OTP subclass overrides this.
     */
    protected void onPasswordChanged() {
        requireActivity().finish();
    }

    private void updateSavedPassword(String password) {
        // Only overwrites a password that is already stored: when none or an empty one is saved,
        // nothing is written, so a successful change does not start storing a password.
        if (PFmanager.getInstance().getSavedPassword() == null || PFmanager.getInstance().getSavedPassword().length() <= 0) return;
        PFmanager.getInstance().savePassword(password);
    }

    /**
     * Registered as a field initializer, so the launcher exists from construction, before the
     * fragment is created, as the result API requires. A denial does nothing.
     */
    ActivityResultLauncher<String> permRequest = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        if (isGranted) {
            performCall(callCenterPhoneNumber);
        }
    });

    private void performCall(String sPhone) {
        // Builds a tel: URI from the stored number and starts the call action; both callers reach
        // this only with CALL_PHONE granted.
        final Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sPhone));
        startActivity(i);

    }
}
