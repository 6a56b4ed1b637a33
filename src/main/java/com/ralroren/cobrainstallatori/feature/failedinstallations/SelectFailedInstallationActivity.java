/*
 * Hosts the failed installation list fragment under a top bar and connects a filter widget to it.
 * onCreate sets the layout, finds the fragment, configures the top bar and then sets up the
 * filter. Filter events update the stored filter and are passed on to the fragment. A foreground
 * sync job starts every time the activity resumes.
 */
package com.ralroren.cobrainstallatori.feature.failedinstallations;

import android.os.Bundle;
import android.view.View;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.customview.OperationFilterWidget;
import com.ralroren.cobrainstallatori.model.FilterListOptions;

/**
 * Shows the failedinstallations.
 * Allow the user to filter them by plate, VIN and calendar.
 */
public class SelectFailedInstallationActivity extends TopBarFragmentActivity {

    private FailedInstallationListFragment failedInstallationListFragment;


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, including the first one after onCreate.
        startForegroundSyncJob();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_failedinstallation);

        // Load enter animation when loading this activity
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);

        // Looked up before initializeFilter registers this activity as the listener, since the
        // filter callbacks forward to this field.
        failedInstallationListFragment = (FailedInstallationListFragment) getSupportFragmentManager().
                findFragmentById(R.id.failedinstallation_list_fragment);

        showTopBarNotifications();
        showTopBarOptionsButton();
        setTopBarBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //SOS
        showTopBarSosIcon();

        initializeFilter();
    }

    @Override
    protected void initializeFilter() {
        // The null check makes setup run only once. If the layout has no widget with this id,
        // filterWidget stays null and a later call tries again.
        if (filterWidget == null) {
            //Filters
            filterWidget = (OperationFilterWidget) findViewById(R.id.operation_filter_widget);

            if (filterWidget != null) {
                filterWidget.setOperationFilterListener(this);
                filterWidget.enableCalendarFilter(true);
                filterWidget.enablePlateFilter(true);
                filterWidget.enableVinFilter(true);
                // The filter the activity currently holds is shown as the widget's starting state.
                filterWidget.setInitialFilter(currentFilter);
            }
        }
    }

    @Override
    public void onNewFilter(FilterListOptions currentFilter) {
        // Stored on the activity so that the last chosen filter is what initializeFilter hands to
        // the widget as its starting filter.
        this.currentFilter = currentFilter;
        failedInstallationListFragment.onNewFilter(this.currentFilter);
    }

    @Override
    public void onCancelFilterPressed() {
        // Only forwards the cancel; currentFilter on the activity is left as it was.
        failedInstallationListFragment.onCancelFilterPressed();
    }
}
