/*
 * Hosts the massive-installations list screen: it finds the list fragment declared in the layout,
 * sets up the top bar and wires the operation filter widget, so that each filter choice is stored
 * in currentFilter and passed on to that fragment. A foreground sync job is started on each
 * resume. The widget offers only the calendar filter, with the plate and VIN filters turned off.
 */
package com.ralroren.cobrainstallatori.feature.massiveinstallations;

import android.os.Bundle;
import android.view.View;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.customview.OperationFilterWidget;
import com.ralroren.cobrainstallatori.model.FilterListOptions;

public class SelectMassiveInstallationsActivity extends TopBarFragmentActivity {

    private MassiveInstallationsListFragment massiveInstallationsListFragment;

    @Override
    protected void onResume() {
        super.onResume();
        startForegroundSyncJob();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_select_massiveinstallations);
        overridePendingTransition( R.anim.animation_enter, R.anim.animation_exit );
        // The fragment comes from the layout inflated just above, so setContentView must run
        // first; the filter callbacks below rely on this lookup having found it.
        massiveInstallationsListFragment = (MassiveInstallationsListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.massiveinstallations_list_fragment);
        showTopBarNotifications();
        showTopBarOptionsButton();
        setTopBarBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showTopBarSosIcon();
        initializeFilter();
    }

    @Override
    protected void initializeFilter() {
        // Setup runs only once a widget has been found, so a repeated call neither registers the
        // listener again nor resets its initial filter; if the view is missing, the field stays
        // null and the next call tries again.
        if(filterWidget==null) {
            filterWidget = (OperationFilterWidget) findViewById( R.id.operation_filter_widget );
            if (filterWidget != null) {
                filterWidget.setOperationFilterListener(this);
                filterWidget.enableCalendarFilter( true  );
                filterWidget.enablePlateFilter( false );
                filterWidget.enableVinFilter( false );

                // Seeds the widget with the filter the activity already holds, so it opens showing
                // that filter.
                filterWidget.setInitialFilter( currentFilter );
            }
        }
    }

    @Override
    public void onNewFilter(FilterListOptions filter) {
        // Stored before forwarding so the activity keeps the latest filter to seed the widget
        // with.
        this.currentFilter = filter;
        massiveInstallationsListFragment.onNewFilter(this.currentFilter);
    }

    @Override
    public void onCancelFilterPressed() {
        massiveInstallationsListFragment.onCancelFilterPressed();
    }
}
