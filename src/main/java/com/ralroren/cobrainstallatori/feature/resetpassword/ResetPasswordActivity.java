/*
 * Hosts the reset-password screen by setting the activity_reset_password layout as its content,
 * with no state or logic of its own.
 */
package com.ralroren.cobrainstallatori.feature.resetpassword;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ralroren.cobrainstallatori.R;

public class ResetPasswordActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
    }
}
