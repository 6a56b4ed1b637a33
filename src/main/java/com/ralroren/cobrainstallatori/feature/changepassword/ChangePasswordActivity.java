/*
 * Hosts the change-password screen in one of two modes chosen by the caller: PROFILE shows the
 * full form with a back arrow, and LOGIN shows the one-time-password variant with the current
 * password pre-filled and the back arrow hidden. The two static factories write the mode, and for
 * LOGIN the password, into the intent. onCreate reads them back to pick the fragment.
 */
package com.ralroren.cobrainstallatori.feature.changepassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;

public class ChangePasswordActivity extends TopBarFragmentActivity {

    private static final String EXTRA_ORIGIN = "EXTRA_ORIGIN";
    private static final String EXTRA_PASSWORD_FIELD = "EXTRA_PASSWORD_FIELD";

    public enum Origin {
        PROFILE,
        LOGIN
    }
    public static Intent newChangePasswordIntent(Context context) {
        Intent intent =  new Intent(context, ChangePasswordActivity.class);
        intent.putExtra(EXTRA_ORIGIN, Origin.PROFILE.toString());

        return intent;
    }

    public static Intent newOtpChangePasswordIntent(Context context, String password){
        Intent intent =  new Intent(context, ChangePasswordActivity.class);
        intent.putExtra(EXTRA_ORIGIN, Origin.LOGIN.toString());
        intent.putExtra(EXTRA_PASSWORD_FIELD, password);

        return intent;
    }

    @Override
    protected void initializeFilter() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // The intent must come from one of the two factories: a missing extra hands valueOf a null
        // and it throws, and an unknown name throws as well.
        Origin origin = Origin.valueOf(getIntent().getStringExtra(EXTRA_ORIGIN));
        ChangePasswordFragment fragment = null;
        switch (origin){
            case PROFILE:
                fragment = new ChangePasswordFragment();
                break;
            case LOGIN:
                fragment = OtpChangePasswordFragment.newInstance(getIntent().getStringExtra(EXTRA_PASSWORD_FIELD));
                break;
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.change_password_container, fragment)
                .commit();

        findViewById(R.id.ivBack).setOnClickListener(v -> onBackPressed());
        // In LOGIN mode the arrow is hidden so the user cannot leave before changing the password;
        // the OTP fragment also swallows system back presses.
        findViewById(R.id.ivBack).setVisibility(origin==Origin.LOGIN?View.GONE: View.VISIBLE);
    }
}
