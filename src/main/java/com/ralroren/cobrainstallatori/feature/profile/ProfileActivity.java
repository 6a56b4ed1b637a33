package com.ralroren.cobrainstallatori.feature.profile;

import android.os.Bundle;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.feature.changepassword.ChangePasswordActivity;

/**
 * Profile screen on top of the shared top-bar activity; its button opens the password change.
 */
public class ProfileActivity extends TopBarFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile);
		findViewById(R.id.profile_change_password).setOnClickListener(v -> startActivity(ChangePasswordActivity.newChangePasswordIntent(this)));
	}
	
	@Override
	protected void initializeFilter() {
		// non è richiesto il filtro nella user screen
	}	
	
}
