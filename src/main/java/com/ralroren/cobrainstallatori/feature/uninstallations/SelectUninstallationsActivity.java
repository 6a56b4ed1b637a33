/*
 * Screen listing uninstallations: it shows a top bar with notifications, options, back and SOS
 * controls, a filter widget and a list fragment declared in the layout. Filter changes are stored
 * in the inherited current filter and passed to the fragment, which does the actual filtering. A
 * foreground sync starts each time the screen resumes.
 */
package com.ralroren.cobrainstallatori.feature.uninstallations;

import android.os.Bundle;
import android.view.View;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.customview.OperationFilterWidget;
import com.ralroren.cobrainstallatori.model.FilterListOptions;

public class SelectUninstallationsActivity extends TopBarFragmentActivity {

    private UninstallationsListFragment uninstallationsListFragment;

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
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_uninstallations);

        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);

        // The fragment comes from the layout, so it exists once setContentView has run and can
        // take filter events from then on.
        uninstallationsListFragment = (UninstallationsListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.uninstallations_list_fragment);

        showTopBarNotifications();
        showTopBarOptionsButton();
        setTopBarBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectUninstallationsActivity.this.finish();
            }
        });
        showTopBarSosIcon();

        initializeFilter();
    }

    @Override
    protected void initializeFilter() {
        // Guarded so the widget is wired only once; a layout without the widget leaves the filter
        // null and is skipped.
        if(filterWidget == null) {

            filterWidget = (OperationFilterWidget) findViewById(R.id.operation_filter_widget);

            if(filterWidget != null) {
                filterWidget.setOperationFilterListener(this);
                filterWidget.enableCalendarFilter(true);
                filterWidget.enablePlateFilter(true);
                filterWidget.enableVinFilter(true);

                // Applies any filter already held, so the widget shows the same state as the list.
                filterWidget.setInitialFilter(currentFilter);
            }
        }
    }

    @Override
    public void onNewFilter(FilterListOptions filterOptions) {
        // Stored before forwarding so initializeFilter can restore it later.
        this.currentFilter = filterOptions;

        uninstallationsListFragment.onNewFilter(currentFilter);
    }

    @Override
    public void onCancelFilterPressed() {
        uninstallationsListFragment.onCancelFilterPressed();
    }
}
