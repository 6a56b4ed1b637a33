/*
 * Screen that hosts the maintenance list fragment inside the shared top-bar activity. On creation
 * it sets the layout and transition and finds the fragment declared in the layout. It then turns
 * on the top-bar notifications, options button, SOS icon and a back button that finishes the
 * screen, and wires the filter widget. Filter events from the widget come back here, are stored in
 * currentFilter and are forwarded to the fragment, which applies them to its loaded list.
 */
package com.ralroren.cobrainstallatori.feature.maintenance;

import android.os.Bundle;
import android.view.View;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.customview.OperationFilterWidget;
import com.ralroren.cobrainstallatori.model.FilterListOptions;

public class SelectMaintenanceActivity extends TopBarFragmentActivity {
    private MaintenanceListFragment maintenanceListFragment;



    @Override
    protected void onResume() {
        super.onResume();
        // The inherited sync job is started again each time the screen is resumed.
        startForegroundSyncJob();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_maintenance);
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);
        // Looked up in the inflated layout, so setContentView must run first.
        maintenanceListFragment = (MaintenanceListFragment) getSupportFragmentManager().findFragmentById(R.id.maintenance_list_fragment);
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
        // Runs the setup once; after the widget is found, later calls do nothing. If the layout
        // has no such widget, nothing is wired.
        if (filterWidget == null) {
            filterWidget = (OperationFilterWidget) findViewById(R.id.operation_filter_widget);
            if (filterWidget != null) {
                filterWidget.setOperationFilterListener(this);
                filterWidget.enableCalendarFilter(true);
                filterWidget.enablePlateFilter(true);
                filterWidget.enableVinFilter(true); // in mos il filtro vin è sempre abilitato
                // Passes the widget the filter last stored by onNewFilter.
                filterWidget.setInitialFilter(currentFilter);
            }
        }
    }

    @Override
    public void onNewFilter(FilterListOptions filterListOptions) {
        // Stored so setInitialFilter receives it whenever the widget is set up.
        currentFilter = filterListOptions;
        maintenanceListFragment.onNewFilter(currentFilter);
    }

    @Override
    public void onCancelFilterPressed() {
        maintenanceListFragment.onCancelFilterPressed();
    }
}
