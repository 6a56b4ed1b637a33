package com.ralroren.cobrainstallatori.feature.profile;

import android.os.Bundle;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;

/**
 * Profile screen that only sets its layout on top of the shared top-bar activity.
 */
public class ProfileActivity extends TopBarFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile);
	}
	
	@Override
	protected void initializeFilter() {
		// non è richiesto il filtro nella user screen
	}	
	
}
