/*
 * Variant of the change-password form for the login flow: the current password comes from the
 * fragment arguments instead of a field, back presses are swallowed, and success leads to the home
 * screen. newInstance sets the argument that onViewCreated reads.
 */
package com.ralroren.cobrainstallatori.feature.changepassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;

public class OtpChangePasswordFragment extends ChangePasswordFragment {

    private static final String ARG_CURRENT_PASSWORD = "ARG_CURRENT_PASSWORD";


    public static OtpChangePasswordFragment newInstance(String currentPassword) {
        final Bundle args = new Bundle();
        args.putString(ARG_CURRENT_PASSWORD, currentPassword);
        final OtpChangePasswordFragment fragment = new OtpChangePasswordFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Added without a lifecycle owner, so the enabled callback stays registered on the
        // activity and every back press does nothing until it is removed.
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(new OnBackPressedCallback(true){
                    @Override
                    public void handleOnBackPressed() {
                        /* Prevent */
                    }
                });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View currentPasswordEditText = view.findViewById(R.id.currentPassword);
        final View currentPasswordToggle = view.findViewById(R.id.currentPasswordToggle);
        // Initialize Current Password status.
        final String currentPassword = requireArguments().getString(ARG_CURRENT_PASSWORD);
        // Fed to the view model after the parent set its observer, so the button's non-empty
        // current-password condition can be met while the field is hidden.
        changePasswordViewModel.onCurrentPassword(currentPassword);
        // Hide current password edittext and toggle.
        currentPasswordEditText.setVisibility(View.GONE);
        currentPasswordToggle.setVisibility(View.GONE);
    }

    @Override
    protected void onPasswordChanged() {
        Intent intent = new Intent(requireActivity(), HomeActivity.class);
        // NEW_TASK with CLEAR_TASK empties the current task before home starts, so this activity
        // is removed without a finish call and back cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
