/*
 * Builds the reset-password form: an organization spinner, user and email fields, and a send
 * button. Every input change goes to a ResetPasswordViewModel, whose UIState callback enables the
 * button and shows or hides the email error label. A click runs ResetPasswordPolicyTask with the
 * entered values. Its callbacks arrive on the task's thread and hop to the UI thread, showing
 * either a success dialog that finishes the activity or an error dialog that allows another try.
 */
package com.ralroren.cobrainstallatori.feature.resetpassword;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.changepassword.EmptyTextWatcher;
import com.ralroren.cobrainstallatori.feature.login.OrganizationsAdapter;
import com.ralroren.cobrainstallatori.model.Organization;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

public class ResetPasswordFragment extends Fragment {

    /**
     * Plain object built in onCreate, so the entered form state lives only as long as this
     * fragment instance.
     */
    private ResetPasswordViewModel resetPasswordViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetPasswordViewModel = new ResetPasswordViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View emailErrorView = view.findViewById(R.id.tvEmailError);

        Spinner serverSpinner = view.findViewById(R.id.organizations_spinner);

        OrganizationsAdapter organizationAdapter = new OrganizationsAdapter(requireContext(), R.layout.login_spinner_item);
        // The dummy entry comes first, and the view model maps it to no organization, so the
        // button stays disabled until a real organization from the preferences list is picked.
        organizationAdapter.add(Organization.getDummyInstance());
        for (Organization o : PFmanager.getInstance().getOrganizationsList()) {
            organizationAdapter.add(o);
        }
        serverSpinner.setAdapter(organizationAdapter);

        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                resetPasswordViewModel.onOrganization((Organization) parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // noop
            }
        });

        EditText userEditText = view.findViewById(R.id.username);
        userEditText.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit forwards the whole current text, not just the changed part.
                resetPasswordViewModel.onUser(s);
            }
        });

        EditText emailEditText = view.findViewById(R.id.email);
        emailEditText.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                resetPasswordViewModel.onEmail(s);
            }
        });

        Button sendOtpButton = view.findViewById(R.id.send_otp);

        // Apart from the click handler below, this callback is what switches the button and the
        // email error label.
        resetPasswordViewModel.observeUIState(uiState -> {
            sendOtpButton.setEnabled(uiState.sendOtpBtnStatus());
            emailErrorView.setVisibility(uiState.getEmailErrorLabelVisibility());
        });

        sendOtpButton.setOnClickListener(v -> {
            // Disabled at once so a second tap cannot start another request; only the error
            // callback enables it again, since success ends with the activity finishing.
            sendOtpButton.setEnabled(false);
            // Taken here on the UI thread: the callbacks run on the task's thread, when the
            // fragment may be detached already (screen turned or left), and requireActivity would
            // throw there.
            FragmentActivity activity = requireActivity();
            new ResetPasswordPolicyTask().invoke(
                    userEditText.getText().toString(),
                    emailEditText.getText().toString(),
                    ((Organization) serverSpinner.getSelectedItem()).getCode(),

                    () -> activity.runOnUiThread(() ->
                            ViewUtils.showAlertDialog(
                                    activity,
                                    activity.getString(R.string.reset_password_reset_success_title),
                                    activity.getString(R.string.reset_password_reset_success),
                                    () -> requireActivity().finish(),
                                    activity.getString(R.string.reset_password_reset_success_action))),

                    e -> activity.runOnUiThread(() -> {
                        // Re-enabled so the user can retry with the same or corrected input.
                        sendOtpButton.setEnabled(true);

                        ViewUtils.showAlertDialog(activity,
                                activity.getString(R.string.error_dialog_title),
                                activity.getString(R.string.reset_password_reset_error));
                    })
            );
        });
    }

}
