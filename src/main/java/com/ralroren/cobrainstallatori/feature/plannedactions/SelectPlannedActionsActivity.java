/*
 * Hosts the planned-actions list fragment under the top bar, together with a filter widget. Filter
 * changes and cancel presses from the widget reach this activity, which stores the latest filter
 * and forwards both to the fragment. Each resume starts a foreground sync job, and the top bar's
 * back button finishes the activity.
 */
package com.ralroren.cobrainstallatori.feature.plannedactions;

import android.os.Bundle;
import android.view.View;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.customview.OperationFilterWidget;
import com.ralroren.cobrainstallatori.model.FilterListOptions;

public class SelectPlannedActionsActivity extends TopBarFragmentActivity {
	
	private static final String TAG = "SelectPlannedActionsActivity";
    private PlannedActionsListFragment plannedActionsListFragment;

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
		setContentView(R.layout.activity_select_plannedactions);
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);

        // The fragment comes from the layout, so setContentView must run first; filter forwarding
        // later assumes this id resolves.
        plannedActionsListFragment = (PlannedActionsListFragment) getSupportFragmentManager().findFragmentById(R.id.plannedactions_list_fragment);

        showTopBarNotifications();
        showTopBarOptionsButton();
        setTopBarBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        showTopBarSosIcon();
        initializeFilter();
	}

    @Override
    protected void initializeFilter() {
        // Guarded so the widget is wired only once, even if this is called again.
        if (this.filterWidget == null) {
            this.filterWidget = (OperationFilterWidget) findViewById(R.id.operation_filter_widget);
            // A layout without the widget leaves filterWidget null, so the lookup is retried on
            // the next call.
            if (this.filterWidget != null) {
                this.filterWidget.setOperationFilterListener(this);
                this.filterWidget.enableCalendarFilter(true);
                this.filterWidget.enablePlateFilter(true);
                this.filterWidget.enableVinFilter(false);
                // The inherited currentFilter seeds the widget's starting state.
                this.filterWidget.setInitialFilter(currentFilter);
            }
        }
    }

    @Override
    public void onNewFilter(FilterListOptions filterList) {
        // Kept in the inherited currentFilter, which initializeFilter uses to seed the widget.
        currentFilter = filterList;
        plannedActionsListFragment.onNewFilter(currentFilter);
    }

    @Override
    public void onCancelFilterPressed() {
        plannedActionsListFragment.onCancelFilterPressed();
    }
}
