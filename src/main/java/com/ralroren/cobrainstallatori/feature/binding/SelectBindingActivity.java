/*
 * Hosts the binding list fragment under a top bar with notification, options and SOS controls, and
 * forwards filter events from the OperationFilterWidget to that fragment. onCreate finds the
 * fragment in the layout, sets up the top bar and the help-desk call button, then initializes the
 * filter widget with calendar, plate and VIN filters. The call button dials the number stored in
 * PFmanager, first requesting CALL_PHONE permission if it is not granted. Each start also triggers
 * the inherited foreground sync job.
 */
package com.ralroren.cobrainstallatori.feature.binding;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.customview.OperationFilterWidget;
import com.ralroren.cobrainstallatori.model.FilterListOptions;
import com.ralroren.cobrainstallatori.preferences.PFmanager;

public class SelectBindingActivity extends TopBarFragmentActivity  {
    private BindingsListFragment bindingsListFragment;
    private Button callHelpDeskButton;

    @Override
    protected void onStart() {
        super.onStart();
        startForegroundSyncJob();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bindings);
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);

        // The fragment is declared in the layout, so it exists once setContentView returns; the
        // filter callbacks below dereference this field.
        bindingsListFragment = (BindingsListFragment)getSupportFragmentManager().findFragmentById(R.id.bindings_list_fragment);
        showTopBarNotifications();
        showTopBarOptionsButton();
        showTopBarSosIcon();

        setTopBarBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        callHelpDeskButton = findViewById(R.id.call_helpdesk_button);
        // A null number hides the whole help-desk container, so the button is only reachable when
        // a number exists.
        final String callCenterPhoneNumber = PFmanager.getInstance().getCallCenterBinding();
        // The permission launcher must be registered here, before the activity is started. Its
        // callback places the call only when permission is granted; a denial does nothing.
        ActivityResultLauncher permRequest = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if (isGranted) {
                        performCall(callCenterPhoneNumber);
                    }
                });
        findViewById(R.id.call_helpdesk_container).setVisibility(callCenterPhoneNumber != null ? View.VISIBLE : View.GONE);
        callHelpDeskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callCenterPhoneNumber != null) {
                    // With permission already held the call goes out at once; otherwise the
                    // launcher asks, and its callback places the call.
                    if (ContextCompat.checkSelfPermission(SelectBindingActivity.this, Manifest.permission.CALL_PHONE) ==
                            PackageManager.PERMISSION_GRANTED) {
                        performCall(callCenterPhoneNumber);
                    } else {
                        permRequest.launch(Manifest.permission.CALL_PHONE);
                    }
                }
            }
        });

        initializeFilter();
    }

    @Override
    protected void initializeFilter() {
        // The null check keeps repeated calls from re-registering the listener. If the layout has
        // no widget, filtering is never set up.
        if (filterWidget == null) {
            filterWidget = (OperationFilterWidget) findViewById(R.id.operation_filter_widget);
            if (filterWidget != null) {
                filterWidget.setOperationFilterListener(this);
                filterWidget.enableCalendarFilter(true);
                filterWidget.enablePlateFilter(true);
                filterWidget.enableVinFilter(true);
                filterWidget.setInitialFilter(currentFilter);
            }
        }
    }

    @Override
    public void onNewFilter(FilterListOptions filterListOptions) {
        // The filter is kept in the inherited currentFilter so initializeFilter can restore it as
        // the initial filter, then passed to the fragment to re-filter its cached list.
        currentFilter = filterListOptions;
        bindingsListFragment.onNewFilter(currentFilter);
    }

    @Override
    public void onCancelFilterPressed() {
        bindingsListFragment.onCancelFilterPressed();
    }

    private void performCall(String phoneNumber) {
        // ACTION_CALL dials straight away without the dialer confirming, which is why CALL_PHONE
        // is needed; the number is given the tel: scheme.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
    }
}
